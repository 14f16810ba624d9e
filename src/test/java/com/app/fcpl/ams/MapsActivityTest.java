/*
 * These tests check how MapsActivity draws a tracked day and how DirectionsJSONParser reads a
 * Directions answer. The first test stores and syncs five points through TrackingModel, the same
 * calls TrackingService makes, and records a Day In for today. It then opens the map from that
 * day's summary row. It checks the markers, the polylines, the total distance and the replay
 * marker. The second test feeds the parser a hand-built answer and checks the decoded points and
 * the summed distance.
 */
package com.app.fcpl.ams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.app.fcpl.ams.constants.DateTimeFormats;
import com.app.fcpl.ams.tracking.DirectionsJSONParser;
import com.app.fcpl.ams.tracking.TrackingModel;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    private Context context;
    private GoogleMap map;

    @Before
    public void setUp() throws Exception {
        context = TestHelper.setUp();
        TestHelper.signIn(context);
    }

    /**
     * Today's points, with a GPS-off stretch of three status points, uploaded as tracking does;
     * the day's summary row opens the map: markers by place and status, routes from Directions,
     * the red walk, the distance, the replay.
     */
    @Test
    public void trackedRouteOfADay() throws Exception {
        TrackingModel trackingModel = new TrackingModel();
        // Five points are each given a status, and they sit 0.01 degree of latitude apart along
        // one meridian.
        int[] statuses = {0, 1, 5, 5, 0};
        for (int i = 0; i < statuses.length; i++) {
            trackingModel.saveTrackingDetails(context, 6.90 + i * 0.01, 79.86, statuses[i]);
        }
        trackingModel.syncTrackingDetails(context);
        // The test moves on only after all five points have reached the stub server.
        TestHelper.waitFor(() -> PortalServer.points.size() == 5);
        Date now = new Date();
        // The shared formats get explicit time zones. The instant is written in GMT and the date
        // in local time, so the Day In falls on the day that the map shows.
        DateTimeFormats.LOCAL_DATE_FORMAT_X.setTimeZone(TimeZone.getTimeZone("GMT"));
        DateTimeFormats.DATE_FORMAT.setTimeZone(TimeZone.getDefault());
        TestHelper.record(1, DateTimeFormats.LOCAL_DATE_FORMAT_X.format(now), DateTimeFormats.DATE_FORMAT.format(now), "08:00:00", "Head office");

        ProfileActivity profile = Robolectric.setupActivity(ProfileActivity.class);
        shadowOf(profile).clickMenuItem(R.id.item_summary);
        profile.getSupportFragmentManager().executePendingTransactions();
        DialogFragment summary = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("Summary Dialog");
        // Search runs with the dialog's default dates, and those must include today for the row to
        // appear.
        summary.getView().findViewById(R.id.search).performClick();
        final RecyclerView list = (RecyclerView) summary.getView().findViewById(R.id.recyclerView);
        TestHelper.waitFor(() -> list.getAdapter() != null);
        TestHelper.row(list, 0).findViewById(R.id.mapBtn).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        // The map button passes the row's date as the "date" extra.
        assertEquals(DateTimeFormats.DATE_FORMAT.format(now), intent.getStringExtra("date"));

        final MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(googleMap -> map = googleMap);
        // The map has six markers, one replay marker plus one per point, and five polylines, four
        // driving routes plus one red walk.
        TestHelper.waitFor(() -> map != null && map.getMarkers().size() == 6 && map.getPolylines().size() == 5);
        // The camera starts on the first point.
        assertEquals(6.90, map.getCamera().target.latitude, 0);
        // The expected hues are 180 for the first point, 300 for the last and 0 for the three in
        // between. The markers after the replay marker follow the points in order.
        float[] hues = {180, 0, 0, 0, 300};
        for (int i = 0; i < 5; i++) {
            MarkerOptions marker = map.getMarkers().get(i + 1).getOptions();
            assertEquals(hues[i], marker.getIcon().hue, 0);
            assertEquals((6.90 + i * 0.01) + ", 79.86", marker.getTitle());
        }
        assertEquals(true, map.getMarkers().get(1).getOptions().getSnippet().startsWith("Start : "));
        assertEquals(true, map.getMarkers().get(5).getOptions().getSnippet().startsWith("End : "));
        int red = 0;
        for (int i = 0; i < 5; i++) {
            red += map.getPolylines().get(i).getColor() == Color.RED ? 1 : 0;
        }
        assertEquals(1, red);
        // Four driving legs and the walk of three legs, with two waypoints, over the GPS-off
        // stretch, 0.01 degree of latitude each.
        TestHelper.waitFor(() -> "Total Distance : 7.784 KM".equals(((TextView) activity.findViewById(R.id.distanceTv)).getText().toString()));

        // The replay marker is listed first and has no icon of its own. After play is pressed it
        // moves away from the first point.
        final Marker replay = map.getMarkers().get(0);
        assertNull(replay.getOptions().getIcon());
        activity.findViewById(R.id.fabPlayAnim).performClick();
        TestHelper.waitFor(() -> replay.getPosition().latitude != 6.90);
    }

    /** Points in order across steps from the encoded polylines, distances summed over legs. */
    @Test
    public void parserDecodesPolylinesAndSumsLegs() throws Exception {
        // One route has two legs of 1200 m and 34 m. The first leg has two steps with encoded
        // polylines, and the second has none, so it adds distance and no points.
        JSONObject answer = new JSONObject("{\"routes\":[{\"legs\":["
                + "{\"distance\":{\"value\":1200},\"steps\":[{\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC\"}},"
                + "{\"polyline\":{\"points\":\"_t~fGfzxbW\"}}]},"
                + "{\"distance\":{\"value\":34},\"steps\":[]}]}]}");
        List<JSONObject> routes = new DirectionsJSONParser().parse(answer);
        // The legs' distance values are summed, 1200 + 34 = 1234.
        assertEquals(1234, routes.get(0).getDouble("distance"), 0);
        List<HashMap<String, String>> route = (List<HashMap<String, String>>) routes.get(0).get("route");
        // The points of all steps are joined in order: the first step gives the first two points
        // and the second step gives the third. Each coordinate is kept as a string.
        assertEquals(3, route.size());
        assertEquals("38.5", route.get(0).get("lat"));
        assertEquals("-120.2", route.get(0).get("lng"));
        assertEquals("40.7", route.get(1).get("lat"));
        assertEquals("-120.95", route.get(1).get("lng"));
        assertEquals("43.252", route.get(2).get("lat"));
        assertEquals("-126.453", route.get(2).get("lng"));
    }
}
