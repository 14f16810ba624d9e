/*
 * Shows one user's tracked locations for a chosen date on a Google Map and can replay the
 * travelled path. Once the map is ready, the day's points are fetched as a JSON array and each one
 * becomes a clustered marker coloured by its position and mobile state. Background threads then
 * request Directions API routes: driving between consecutive points, and walking over runs of
 * points logged while GPS was off or the phone was down. Chained AsyncTasks download and parse
 * each response, draw a red or green polyline, add to a running distance label and append the
 * points to a shared list. The play button walks a marker through that list at 100 ms per point.
 */
package com.app.fcpl.ams;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.app.fcpl.ams.classes.AppPreferences;
import com.app.fcpl.ams.classes.AppRequestQueue;
import com.app.fcpl.ams.classes.VolleyResponse;
import com.app.fcpl.ams.constants.APIs;
import com.app.fcpl.ams.constants.Methods;
import com.app.fcpl.ams.constants.Variables;
import com.app.fcpl.ams.tracking.DirectionsJSONParser;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own map callback: onCreate only asks for the map, and every later step
 * starts from onMapReady, so googleMap is set before any fetching or drawing runs.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {
    private GoogleMap googleMap;
    // Appended on the UI thread while startAnim reads it on its own thread.
    private List<HashMap<String, String>> routePoint = Collections.synchronizedList(new ArrayList<HashMap<String, String>>());
    /**
     * Created at the first tracked point in addTrackingMarkers and moved by startAnim; it is null
     * until then.
     */
    private Marker animationMarker = null;
    /**
     * Sum of the "distance" value of every parsed segment, driving and walking alike; it is
     * divided by 1000 for the label, so 12345 is shown as "12.346 KM".
     */
    private double distance = 0;
    /**
     * Shared by addTrackingMarkers and startAnim, so the camera jumps to a point at zoom 13.5 only
     * once.
     */
    private boolean isFirstTime = true;
    private TextView distanceTv;
    /**
     * Taken from the launching intent's "date" extra and placed unchanged in the tracking query
     * string.
     */
    private String date;

    /**
     * Recreated on each tracking load; it owns the point markers and receives the map's
     * camera-idle and marker-click events.
     */
    private ClusterManager<ClusterMarkers> mClusterManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        Intent intent = getIntent();
        date = intent.getStringExtra("date");
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called once the map is available; nothing that touches googleMap runs
        // before then.
        mapFragment.getMapAsync(this);
        distanceTv = (TextView) findViewById(R.id.distanceTv);

        FloatingActionButton fabPlayAnim = (FloatingActionButton) findViewById(R.id.fabPlayAnim);
        fabPlayAnim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The route list is read live, so a tap while segments are still arriving plays
                // what has been parsed so far plus any points added during the replay.
                startAnim();
            }
        });

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        if (this.googleMap != null) {
            this.googleMap.setBuildingsEnabled(true);
            // Loading waits for the map because marker and route drawing both use googleMap.
            loadTrackingDetails(date);
        }
    }

    void loadTrackingDetails(String date) {
        // The dialog is hidden only inside the response listener below.
        Methods.showProgressDialog(this, getString(R.string.message_map_loading), false);
        String userId = AppPreferences.getEmailAdrs(getApplicationContext());
        // The email is percent-encoded with Uri.encode, while the date is appended as received,
        // giving a query of the form ?email=...&date=....
        String requestUrl = APIs.getBaseUrl(getApplicationContext()) + APIs.URL_GET_TRACKING_DATA
                + "?email=" + Uri.encode(userId) + "&date=" + date;
        AppRequestQueue.processJsonArrayRequest(getApplicationContext(), Request.Method.GET, requestUrl, null, new VolleyResponse.OnJsonArrayResponseListener() {
            @Override
            public void onJsonArrayResponse(JSONArray response) {
                Methods.hideProgressDialog();
                // A null response is ignored and nothing is drawn; an empty array still passes
                // through addTrackingMarkers, which draws nothing, before the toast is shown.
                if (response != null) {
                    addTrackingMarkers(response);
                    if (response.length() == 0){
                        Toast.makeText(getApplicationContext(), "No Tracking Details", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Runs on its own thread and sends walking-directions requests for runs of points whose
     * mobileStatus is GPS off, shut down or force stop, tagged "1" for ParserTask's colour choice.
     */
    public void loadUnTrackRoute(final JSONArray jsonArray) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // Fewer than two points cannot form a route, so nothing is requested.
                if (jsonArray.length() >= 2) {
                    try {
                        JSONArray unTrackPoints = new JSONArray();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element is re-parsed from its string form into a new
                            // JSONObject.
                            JSONObject jsonObject = new JSONObject(String.valueOf(jsonArray.get(i)));
                            Double lat = Double.parseDouble(jsonObject.getString("latitude"));
                            Double lng = Double.parseDouble(jsonObject.getString("longitude"));
                            int mobileStatus = jsonObject.getInt("mobileStatus");
                            // Example trace: statuses NORMAL, OFF, OFF, NORMAL at points p0 to p3
                            // collect [p1, p2], and p3 then closes the run as [p1, p2, p3], giving
                            // origin p1, waypoint p2 and destination p3.
                            if (mobileStatus == Variables.STATE_MOBILE_GPS_OFF ||
                                    mobileStatus == Variables.STATE_MOBILE_SHUT_DOWN || mobileStatus == Variables.STATE_MOBILE_FORCE_STOP) {
                                unTrackPoints.put(new LatLng(lat, lng));
                                // A run that reaches 10 points is sent and a fresh batch begins,
                                // which keeps each request to an origin, a destination and at most
                                // eight waypoints.
                                if (unTrackPoints.length() == 10) {
                                    String url = getDirectionsUntrackUrl(unTrackPoints);
                                    DownloadTask downloadTask = new DownloadTask();
                                    downloadTask.execute(url, String.valueOf(1));
                                    try {
                                        // The 300 ms pause spaces out the start of consecutive
                                        // Directions requests.
                                        Thread.sleep(300);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    unTrackPoints = new JSONArray();
                                }
                            } else {
                                // The first tracked point after a run is appended as its end, so
                                // the walked segment reaches the place where tracking resumed; a
                                // point with no open run only clears the batch.
                                if (unTrackPoints.length() > 0) {
                                    unTrackPoints.put(new LatLng(lat, lng));
                                    String url = getDirectionsUntrackUrl(unTrackPoints);
                                    DownloadTask downloadTask = new DownloadTask();
                                    downloadTask.execute(url, String.valueOf(1));
                                    try {
                                        Thread.sleep(300);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                unTrackPoints = new JSONArray();
                            }
                        }
                        // A batch still open when the points run out is sent as it stands.
                        if (unTrackPoints.length() >= 2) {
                            // Only a leftover batch of two or more points is sent; a single
                            // trailing point is dropped.
                            DownloadTask downloadTask = new DownloadTask();
                            downloadTask.execute(getDirectionsUntrackUrl(unTrackPoints), String.valueOf(1));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Runs on its own thread and requests driving directions tagged "0" between tracked points,
     * then starts loadUnTrackRoute on the same array once every segment request has been issued.
     */
    public void loadRoute(final JSONArray jsonArray) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                if (jsonArray.length() >= 2) {
                    LatLng startingPoint = null;
                    LatLng endingPoint = null;
                    JSONArray wayPoints = null;
                    try {
                        // count is 1 only at the first point and 2 at every later one, so each
                        // consecutive pair becomes one segment; points p0, p1, p2 give requests
                        // (p0, p1) and (p1, p2), each with an empty waypoint list.
                        int count = 1;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Elements are cast directly, so a non-object element throws and ends
                            // the loop through the catch below.
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            Double lat = Double.parseDouble(jsonObject.getString("latitude"));
                            Double lng = Double.parseDouble(jsonObject.getString("longitude"));

                            if (count == 1) {
                                startingPoint = new LatLng(lat, lng);
                                wayPoints = new JSONArray();
                            } else if (count == 2) {
                                endingPoint = new LatLng(lat, lng);
                                String url = getDirectionsUrl(startingPoint, endingPoint, wayPoints);
                                DownloadTask downloadTask = new DownloadTask();
                                downloadTask.execute(url, String.valueOf(0));
                                try {
                                    // The 100 ms pause spaces out the segment requests.
                                    Thread.sleep(100);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Each segment's end becomes the next segment's start, so the
                                // drawn segments join without gaps.
                                startingPoint = new LatLng(lat, lng);
                                wayPoints = new JSONArray();
                                count = 1;
                            } else if (i == jsonArray.length() - 1) {
                                endingPoint = new LatLng(lat, lng);
                                String url = getDirectionsUrl(startingPoint, endingPoint, wayPoints);
                                DownloadTask downloadTask = new DownloadTask();
                                downloadTask.execute(url, String.valueOf(0));
                                try {
                                    Thread.sleep(100);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                count = 0;
                            } else {
                                wayPoints.put(new LatLng(lat, lng));
                            }
                            count++;
                        }
                        // Untracked runs are requested only after all driving segments have been
                        // started, and on a further thread.
                        loadUnTrackRoute(jsonArray);
                    } catch (Exception exp) {
                        // Any parse failure stops the remaining segments and skips the untracked
                        // pass as well.
                        exp.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Builds a driving Directions API URL with waypoints joined by "|" as lat,lng pairs; waypoints
     * (1.0,2.0) and (3.0,4.0) build "|1.0,2.0|3.0,4.0", and the leading bar is cut to give
     * "waypoints=1.0,2.0|3.0,4.0". With no waypoints the parameter is sent empty.
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest, JSONArray wayPoints) {
        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

        String joinedWayPoints = "";
        for (int i = 0; i < wayPoints.length(); i++) {
            LatLng latLng = null;
            try {
                // The array holds LatLng objects put in by the callers rather than JSON values, so
                // each one is cast back.
                latLng = (LatLng) wayPoints.get(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            joinedWayPoints = joinedWayPoints + "|" + latLng.latitude + "," + latLng.longitude;
        }
        if (joinedWayPoints.length() > 0) {
            joinedWayPoints = joinedWayPoints.substring(1);
        }
        String wayPointsStr = "waypoints=" + joinedWayPoints;
        String parameters = str_origin + "&" + str_dest + "&" + "sensor=false"
                + "&mode=driving" + "&" + wayPointsStr;
        // Output format
        String output = "json";
        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
        return url;
    }

    /**
     * Same URL shape as getDirectionsUrl but in walking mode, with the first batch point as
     * origin, the last as destination and the points between as waypoints, so a 10-point batch has
     * 8 waypoints.
     */
    private String getDirectionsUntrackUrl(JSONArray unTrack) {
        // Origin of route
        LatLng origin = null;
        LatLng dest = null;
        try {
            origin = (LatLng) unTrack.get(0);
            dest = (LatLng) unTrack.get(unTrack.length() - 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

        String joinedWayPoints = "";
        // Indexes 1 to length-2 skip the endpoints already used; a two-point batch yields no
        // waypoints.
        for (int i = 1; i < unTrack.length() - 1; i++) {
            LatLng latLng = null;
            try {
                latLng = (LatLng) unTrack.get(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            joinedWayPoints = joinedWayPoints + "|" + latLng.latitude + "," + latLng.longitude;
        }
        if (joinedWayPoints.length() > 0) {
            joinedWayPoints = joinedWayPoints.substring(1);
        }
        String wayPointsStr = "waypoints=" + joinedWayPoints;
        String parameters = str_origin + "&" + str_dest + "&" + "sensor=false"
                + "&mode=walking" + "&" + wayPointsStr;
        // Output format
        String output = "json";
        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
        return url;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Downloads the directions JSON for one route segment
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {
        /**
         * The second execute argument, "0" for driving or "1" for walking segments, passed on to
         * ParserTask.
         */
        String status;

        @Override
        protected String doInBackground(String... url) {
            // An empty string comes back if anything fails, and ParserTask's JSON parse then
            // rejects it, so no route is drawn.
            String data = "";
            try {
                status = url[1];
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the UI thread and hands the body and the tag to a second task that parses
            // off that thread.
            ParserTask parserTask = new ParserTask();
            parserTask.execute(result, status);
        }

        /**
         * Parses the directions JSON and draws the route
         */
        private class ParserTask extends AsyncTask<String, Integer, List<JSONObject>> {
            /**
             * Shadows DownloadTask's String status; this copy is the integer parsed from the
             * second execute argument.
             */
            int status;

            // Parsing the data in non-ui thread
            @Override
            protected List<JSONObject> doInBackground(String... jsonData) {
                List<JSONObject> routes = null;
                status = Integer.parseInt(jsonData[1]);
                try {
                    JSONObject jObject = new JSONObject(jsonData[0]);
                    DirectionsJSONParser parser = new DirectionsJSONParser();
                    // The parser yields objects holding a "route" list of lat/lng maps and a
                    // "distance" number, which onPostExecute reads.
                    routes = parser.parse(jObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return routes;
            }

            @Override
            protected void onPostExecute(List<JSONObject> result) {
                // Runs on the UI thread, so changes to distance, routePoint and the map all happen
                // there, in the order the tasks complete.
                PolylineOptions lineOptions = null;
                for (int i = 0; result != null && i < result.size(); i++) {
                    ArrayList<LatLng> points = new ArrayList<>();
                    List<HashMap<String, String>> path = null;
                    lineOptions = new PolylineOptions();
                    try {
                        // The route and distance are read from the first result object.
                        path = (List<HashMap<String, String>>) result.get(0).get("route");
                        distance = distance + result.get(0).getDouble("distance");
                        for (int j = 0; j < path.size(); j++) {
                            HashMap<String, String> point = path.get(j);
                            double lat = Double.parseDouble(point.get("lat"));
                            double lng = Double.parseDouble(point.get("lng"));
                            LatLng position = new LatLng(lat, lng);
                            points.add(position);
                            // Every drawn point is also queued for the replay in startAnim.
                            routePoint.add(point);
                        }
                        // Adding all the points in the route to LineOptions
                        lineOptions.addAll(points);
                        // Green is used only for the normal, GPS-start and boot-complete tags; any
                        // other value draws red, and both use width 10.
                        if (status != Variables.STATE_MOBILE_NORMAL &&
                                status != Variables.STATE_MOBILE_GPS_START && status != Variables.STATE_MOBILE_BOOT_COMPLETE) {
                            lineOptions.color(Color.RED);
                            lineOptions.width(10);
                        } else {
                            lineOptions.width(10);
                            lineOptions.color(Color.GREEN);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The label is refreshed even when parsing failed, in which case it shows the
                // unchanged running total.
                double kms = distance / 1000;
                distanceTv.setText("Total Distance : " + String.format("%.3f", kms) + " KM");
                // lineOptions stays null when the result is null or empty, so nothing is drawn.
                if (lineOptions != null) {
                    // Drawing the last route's polyline in the Google Map
                    googleMap.addPolyline(lineOptions);
                }
            }
        }
    }

    /**
     * Replays the parsed route points by moving animationMarker on the UI thread every 100 ms, so
     * 500 points take about 50 seconds.
     */
    public void startAnim() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // size() is read on every pass, so points appended during the replay are still
                // played.
                for (int i = 0; i < routePoint.size(); i++) {
                    double lat = Double.parseDouble(routePoint.get(i).get("lat"));
                    double lng = Double.parseDouble(routePoint.get(i).get("lng"));
                    final LatLng position = new LatLng(lat, lng);
                    // Marker and camera calls have to run on the UI thread, so each step is posted
                    // there.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            animationMarker.setPosition(position);
                            if (isFirstTime) {
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                        position, 13.5F));
                                isFirstTime = false;
                            }
                        }
                    });
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * A method to download json data from url
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            // Connecting to url
            urlConnection.connect();
            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(
                    iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream and connection are released on success and on failure; an IOException
            // from close() propagates to the caller.
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    /**
     * Cluster item holding a fixed position and the MarkerOptions built for it in
     * addTrackingMarkers; getTitle and getSnippet are left to subclasses, and the renderer takes
     * title, snippet and icon from the stored options.
     */
    public abstract class ClusterMarkers implements ClusterItem {
        private LatLng mPosition;
        private MarkerOptions markerOptions;

        public ClusterMarkers(double lat, double lng) {
            mPosition = new LatLng(lat, lng);
        }

        public MarkerOptions getMarkerOptions() {
            return markerOptions;
        }

        public void setMarkerOptions(MarkerOptions markerOptions) {
            this.markerOptions = markerOptions;
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }
    }


    /**
     * Runs on the UI thread from the Volley response: it creates a cluster manager, turns each
     * tracked point into a cluster item whose marker hue depends on position and mobileStatus,
     * then hands the array to loadRoute.
     */
    private void addTrackingMarkers(final JSONArray jsonArray) {
        mClusterManager = new ClusterManager<>(this, googleMap);
        // The cluster manager needs camera-idle events to recluster and marker-click events to
        // handle taps on items.
        googleMap.setOnCameraIdleListener(mClusterManager);
        googleMap.setOnMarkerClickListener(mClusterManager);

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                Double lat = Double.parseDouble(jsonObject.getString("latitude"));
                Double lng = Double.parseDouble(jsonObject.getString("longitude"));
                String location = jsonObject.getString("location");
                String date = jsonObject.getString("date") + " " + jsonObject.getString("time");

                int status = jsonObject.getInt("mobileStatus");

                LatLng position = new LatLng(lat, lng);
                MarkerOptions markerOptions = new MarkerOptions();

                // The first point gets a cyan start marker (hue 180), the camera jump and the
                // replay marker, which goes straight onto the map and not into the cluster
                // manager; with only one point, only this branch runs.
                if (i == 0) {
                    if (isFirstTime) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 13.5F));
                        isFirstTime = false;
                    }
                    markerOptions.position(position).title(location).flat(true).snippet("Start : " + date)
                            .icon(BitmapDescriptorFactory.defaultMarker(180));
                    // The replay marker starts at the first point.
                    animationMarker = googleMap.addMarker(new MarkerOptions().position(position));

                } else if (i == jsonArray.length() - 1) {
                    // The last point gets a magenta end marker (hue 300); points between get green
                    // (120) for normal, GPS-start or boot-complete status and red (0) otherwise.
                    markerOptions.position(position).title(location).snippet("End : " + date).flat(true)
                            .icon(BitmapDescriptorFactory.defaultMarker(300));

                } else if (status == Variables.STATE_MOBILE_NORMAL || status == Variables.STATE_MOBILE_GPS_START ||
                        status == Variables.STATE_MOBILE_BOOT_COMPLETE) {

                    // Snippets count from 1, so the third point reads "3 : " followed by its date
                    // and time.
                    markerOptions.position(position).title(location).flat(true).icon(BitmapDescriptorFactory.defaultMarker(120))
                            .snippet((i + 1) + " : " + date);

                } else {
                    markerOptions.position(position).title(location).flat(true).icon(BitmapDescriptorFactory.defaultMarker(0))
                            .snippet((i + 1) + " : " + date);

                }

                // Title and snippet come back null here; OwnIconRendered takes them from the
                // stored MarkerOptions instead.
                ClusterMarkers clusterMarker = new ClusterMarkers(lat, lng) {
                    @Override
                    public String getTitle() {
                        return null;
                    }

                    @Override
                    public String getSnippet() {
                        return null;
                    }
                };
                clusterMarker.setMarkerOptions(markerOptions);
                mClusterManager.addItem(clusterMarker);
                mClusterManager.setRenderer(new OwnIconRendered(getApplication(), googleMap, mClusterManager));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Route requests start only after every marker is queued; the call returns at once because
        // loadRoute works on its own thread.
        loadRoute(jsonArray);
    }


    /**
     * Renderer that gives each individually drawn item the title, snippet and icon stored on it
     * instead of the defaults.
     */
    class OwnIconRendered extends DefaultClusterRenderer<ClusterMarkers> {

        public OwnIconRendered(Context context, GoogleMap map,
                               ClusterManager<ClusterMarkers> clusterManager) {
            super(context, map, clusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(ClusterMarkers clusterMarker,
                                                   MarkerOptions markerOptions) {
            // getMarkerOptions() is read for every item, so setMarkerOptions must be called first,
            // as addTrackingMarkers does before adding each item.
            markerOptions.title(clusterMarker.getMarkerOptions().getTitle());
            markerOptions.snippet(clusterMarker.getMarkerOptions().getSnippet());
            markerOptions.icon(clusterMarker.getMarkerOptions().getIcon());
            super.onBeforeClusterItemRendered(clusterMarker, markerOptions);
        }
    }
}
