/*
 * Shows the signed-in user's stored profile and the latest attendance record from the server, and
 * starts or stops the background tracking service as attendance changes. onCreate registers two
 * broadcast receivers, which onDestroy unregisters, may register one geofence, loads the profile
 * photo on a worker thread, and calls setLastDetails. setLastDetails also runs on every resume,
 * swipe refresh and button tap. A button tap fetches fresh data and then opens AttendanceActivity
 * with the current event fields. That screen's result reaches onActivityResult, which uses the
 * stored track-started flag and track type to start TrackingService or stop it and delete its
 * stored details.
 */
package com.app.fcpl.ams;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.app.fcpl.ams.classes.AppPreferences;
import com.app.fcpl.ams.classes.AppRequestQueue;
import com.app.fcpl.ams.classes.VolleyResponse;
import com.app.fcpl.ams.constants.APIs;
import com.app.fcpl.ams.constants.DateTimeFormats;
import com.app.fcpl.ams.constants.Methods;
import com.app.fcpl.ams.constants.Variables;
import com.app.fcpl.ams.dialogs.AttendanceDialog;
import com.app.fcpl.ams.dialogs.SummaryDialog;
import com.app.fcpl.ams.geofence.GeofenceBroadcastReceiver;
import com.app.fcpl.ams.tracking.TrackingBroadcastReceiver;
import com.app.fcpl.ams.tracking.TrackingModel;
import com.app.fcpl.ams.tracking.TrackingService;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {

    /**
     * Request code passed to startActivityForResult; onActivityResult acts only on results that
     * carry this value.
     */
    private static final int ATTENDANCE_REQUEST_CODE = 9;
    /**
     * Labels for the last attendance record, filled by the setLastDetails callback; the text of
     * lastStatus is read back in openAttendanceActivity to derive the status number.
     */
    private TextView lastDate, lastTime, lastLocation, lastStatus;
    /**
     * Details of the current job; they are assigned only when a fetch returns job start, so for
     * any other status they keep what an earlier fetch in this instance set.
     */
    private String eventId = "", eventName = "", eventStartDateTime = "", eventEndDateTime = "", eventLocation = "";
    /**
     * Both receivers are registered in onCreate and must be unregistered in onDestroy.
     */
    BroadcastReceiver geofenceReceiver, trackingReceiver;
    /**
     * Created lazily by createGeofencingClient; its null check means the geofence is added at most
     * once per activity instance.
     */
    private GeofencingClient mGeofencingClient;
    /**
     * Rebuilt from scratch on each getGeofencingRequest call, so it holds the single geofence
     * only.
     */
    private ArrayList mGeofenceList;
    private Geofence mGeofence;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // While this activity lives, the tracking receiver gets connectivity, location-provider,
        // boot, shutdown and Wi-Fi broadcasts, plus the custom "restartLocationService" action.
        trackingReceiver = new TrackingBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        intentFilter.addAction(Intent.ACTION_SHUTDOWN);
        intentFilter.addAction("restartLocationService");
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        registerReceiver(trackingReceiver, intentFilter);

        // The geofence receiver is registered here only for the "connectivity" action; geofence
        // events reach it through the PendingIntent built in getGeofencePendingIntent.
        geofenceReceiver = new GeofenceBroadcastReceiver();
        IntentFilter broadcastFilter = new IntentFilter("connectivity");
        registerReceiver(geofenceReceiver, broadcastFilter);

        // Permits everything on the main thread; the photo download below runs on a thread of its
        // own all the same, so a slow server does not hold up the screen.
        StrictMode.ThreadPolicy policy = new
                StrictMode.ThreadPolicy.Builder().permitAll().build();

        StrictMode.setThreadPolicy(policy);

        // The geofence is registered at most once: only while the stored flag is unset and the
        // host name contains "finetech". The flag is set only after the add task succeeds, so a
        // missing permission or a failed add leaves it unset and registration is tried again on the
        // next onCreate.
        if (!AppPreferences.isGeofenceAdded(getApplicationContext()) && AppPreferences.getHostName(getApplicationContext()).contains("finetech")) {
            createGeofencingClient();
        }

        // The title comes from the stored company name.
        setTitle(AppPreferences.getCompanyName(this));

        TextView displayName = (TextView) findViewById(R.id.displayName);
        TextView emailAdrs = (TextView) findViewById(R.id.emailAdrs);
        TextView hostName = (TextView) findViewById(R.id.hostName);
        TextView empId = (TextView) findViewById(R.id.empId);

        displayName.setText(AppPreferences.getDisplayName(getApplicationContext()));
        emailAdrs.setText(AppPreferences.getEmailAdrs(getApplicationContext()));
        // Shows the base URL built by APIs rather than the raw stored host name.
        hostName.setText(APIs.getBaseUrl(getApplicationContext()));
        empId.setText(AppPreferences.getEmpId(getApplicationContext()));

        lastDate = (TextView) findViewById(R.id.lastDate);
        lastTime = (TextView) findViewById(R.id.lastTime);
        lastStatus = (TextView) findViewById(R.id.lastStatus);
        lastLocation = (TextView) findViewById(R.id.lastLocation);

        final CircleImageView profilePicture = (CircleImageView) findViewById(R.id.profilePicture);

        // Read on the UI thread and made final so the worker thread below can capture it.
        final String photoUrl = AppPreferences.getPhotoUrl(getApplicationContext());

        new Thread(new Runnable() {
            public void run() {
                try {

                    // An empty URL skips the download, and the picture keeps whatever the layout
                    // shows.
                    if (!"".equals(photoUrl)) {
                        URL url = new URL(photoUrl);
                        // The connection is wrapped by Firebase Performance so the request is
                        // recorded.
                        HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream input = connection.getInputStream();
                        // decodeStream returns null when the bytes are not an image, and
                        // setImageBitmap(null) then clears the picture.
                        final Bitmap bitmap = BitmapFactory.decodeStream(input);
                        input.close();
                        connection.disconnect();

                        // Views may be changed only on the UI thread, so the bitmap is handed back
                        // there.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                profilePicture.setImageBitmap(bitmap);
                            }
                        });
                    }

                } catch (IOException e) {
                    // MalformedURLException is an IOException, so a bad URL is logged here as well
                    // as a failed download.
                    e.printStackTrace();
                }
            }
        }).start();

        FloatingActionButton floatingActionButton = (FloatingActionButton) findViewById(R.id.fab);

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No loading dialog; the attendance screen opens only after a non-null response
                // has been parsed without an exception.
                setLastDetails(false, true);
            }
        });

        final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.profile_refresh);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner stops at once; the progress dialog shown by setLastDetails
                // covers the wait for the response.
                setLastDetails(true, false);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        // First load, with a progress dialog.
        setLastDetails(true, false);

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first display sends two requests: one
        // with a dialog and one silent. Returning from AttendanceActivity refreshes the labels the
        // same way.
        setLastDetails(false, false);
    }

    @Override
    protected void onDestroy() {
        // Must pair with the registrations in onCreate. It runs before super.onDestroy() while the
        // context is still valid.
        unregisterReceiver(trackingReceiver);
        unregisterReceiver(geofenceReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home button goes back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.item_attendance) {
            new AttendanceDialog().show(getSupportFragmentManager(), "Attendance Dialog");
        } else if (id == R.id.item_summary) {
            new SummaryDialog().show(getSupportFragmentManager(), "Summary Dialog");
        } else if (id == R.id.user_logout) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Logout");
            builder.setMessage("Do you want to Logout from App?");
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Stored preferences are cleared before the login screen opens; finish()
                    // removes this screen so Back cannot return to it.
                    AppPreferences.clearPreferences(ProfileActivity.this);

                    Intent loginIntent = new Intent(ProfileActivity.this, LoginActivity.class);
                    startActivity(loginIntent);
                    finish();
                }
            });
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }

        return super.onOptionsItemSelected(item);
    }

    private void openAttendanceActivity() {
        // The status number comes from the displayed label, so it reflects the last successful
        // fetch; the label is empty when the server reported no attendance.
        String statusValueStr = lastStatus.getText().toString();
        int attendanceStatus = Methods.getAttendanceIntByString(statusValueStr);

        Bundle bundle = new Bundle();
        bundle.putInt("lastStatus", attendanceStatus);
        bundle.putString("eventId", eventId);
        bundle.putString("eventName", eventName);
        bundle.putString("eventStartDateTime", eventStartDateTime);
        bundle.putString("eventEndDateTime", eventEndDateTime);
        bundle.putString("eventLocation", eventLocation);

        // Starting new intent.
        Intent intent = new Intent(this, AttendanceActivity.class);
        intent.putExtra("bundle", bundle);

        // The result comes back to onActivityResult under ATTENDANCE_REQUEST_CODE.
        startActivityForResult(intent, ATTENDANCE_REQUEST_CODE);

    }

    /**
     * Fetches the user's last attendance record and updates the labels, the event fields and the
     * tracking state. showLoadingDialog shows a progress dialog while the request runs;
     * proceedToActivity opens AttendanceActivity once the response has been handled.
     */
    private void setLastDetails(
            boolean showLoadingDialog, final boolean proceedToActivity) {

        try {

            // When offline, no request is sent; a snackbar offers Settings, which opens the
            // network dialog.
            if (Methods.isNetworkAvailable(getApplicationContext())) {

                if (showLoadingDialog)
                    Methods.showProgressDialog(ProfileActivity.this, getString(R.string.message_data_loading), false);

                // This email is the only query parameter sent to the server.
                String emailAdrs = AppPreferences.getEmailAdrs(ProfileActivity.this);

                AppRequestQueue.processJsonRequest(
                        ProfileActivity.this,
                        Request.Method.GET,
                        APIs.getBaseUrl(ProfileActivity.this) + APIs.URL_GET_USER_INITIAL_DATA + "?email="
                                + URLEncoder.encode(String.valueOf(emailAdrs), "UTF-8"), null,
                        new VolleyResponse.OnJsonObjectResponseListener() {

                            @Override
                            @SuppressWarnings("ResultOfMethodCallIgnored")
                            public void onJsonObjectResponse(JSONObject response) {

                                // Hidden on every response, even when this call showed no dialog.
                                Methods.hideProgressDialog();

                                // A null response changes nothing and shows no message.
                                if (response != null) {

                                    try {

                                        int attendanceStatus;

                                        String lastDateFormatted = "",
                                                lastTimeFormatted = "",
                                                lastLocationValue = "",
                                                statusValue = "";

                                        // getInt throws when the key is missing; the catch below
                                        // then shows an error before any label is changed.
                                        attendanceStatus = response.getInt("attendanceStatus");

                                        // For no attendance, all four strings stay empty, so the
                                        // labels are cleared.
                                        if (attendanceStatus != Variables.ATTENDANCE_INT_NONE) {

                                            String lastDateTime = response.getString("datetime");
                                            final double latitude, longitude;

                                            DateTimeFormats.LOCAL_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
                                            DateTimeFormats.DATE_FORMAT.setTimeZone(TimeZone.getDefault());
                                            DateTimeFormats.TIME_FORMAT.setTimeZone(TimeZone.getDefault());

                                            DateTimeFormats.LOCAL_DATE_FORMAT.parse(lastDateTime);

                                            // Date and time are shown exactly as the server
                                            // formatted them.
                                            lastDateFormatted = response.getString("date");

                                            lastTimeFormatted = response.getString("time");

                                            DateTimeFormats.DATE_FORMAT.format(new Date());

                                            // Held final so the click listener below can capture
                                            // them; each fetch replaces the listener, so the map
                                            // opens at the latest reported position.
                                            latitude = response.getDouble("latitude");
                                            longitude = response.getDouble("longitude");
                                            lastLocationValue = response.getString("location");

                                            lastLocation.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                    // Builds a "loc:" query from the two numbers:
                                                    // latitude 1.5 and longitude 2.25 give
                                                    // "q=loc:1.5,2.25" followed by the label text in
                                                    // parentheses.
                                                    String uri = "http://maps.google.com/maps?q=loc:" + latitude + "," + longitude + " (Label which you want)";
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                                                    // Names the maps component explicitly, so the URI is
                                                    // opened by that app rather than by a chooser.
                                                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(intent);
                                                }
                                            });

                                            // The colour depends on the status; a status not
                                            // listed here keeps the previous colour.
                                            switch (attendanceStatus) {
                                                case Variables.ATTENDANCE_INT_DAY_IN:
                                                    lastStatus.setTextColor(ProfileActivity.this.getResources()
                                                            .getColor(R.color.colorPrimaryGreen));
                                                    break;
                                                case Variables.ATTENDANCE_INT_DAY_OUT:
                                                    lastStatus.setTextColor(ProfileActivity.this.getResources()
                                                            .getColor(R.color.colorPrimaryPurple));
                                                    break;
                                                case Variables.ATTENDANCE_INT_JOB_START:
                                                    lastStatus.setTextColor(ProfileActivity.this.getResources()
                                                            .getColor(R.color.colorPrimaryRed));
                                                    // org.json returns the text "null" when a key holds
                                                    // JSON null, so each field is checked below.
                                                    eventId = response.getString("eventId");
                                                    eventName = response.getString("eventName");
                                                    eventStartDateTime = response.getString("eventStartDateTime");
                                                    eventEndDateTime = response.getString("eventEndDateTime");
                                                    eventLocation = response.getString("eventLocation");

                                                    // A literal "null" in any letter case is stored as
                                                    // an empty string, so AttendanceActivity gets empty
                                                    // extras instead.
                                                    if ("null".equalsIgnoreCase(eventName))
                                                        eventName = "";
                                                    if ("null".equalsIgnoreCase(eventId))
                                                        eventId = "";
                                                    if ("null".equalsIgnoreCase(eventStartDateTime))
                                                        eventStartDateTime = "";
                                                    if ("null".equalsIgnoreCase(eventEndDateTime))
                                                        eventEndDateTime = "";
                                                    if ("null".equalsIgnoreCase(eventLocation))
                                                        eventLocation = "";

                                                    break;
                                                case Variables.ATTENDANCE_INT_JOB_END:
                                                    lastStatus.setTextColor(ProfileActivity.this.getResources()
                                                            .getColor(R.color.colorPrimaryOrange));
                                                    break;
                                            }

                                            // This label text is later turned back into a number
                                            // by openAttendanceActivity.
                                            statusValue = Methods.getAttendanceStringByInt(attendanceStatus);

                                        }

                                        lastDate.setText(lastDateFormatted);
                                        lastTime.setText(lastTimeFormatted);
                                        lastLocation.setText(lastLocationValue);
                                        lastStatus.setText(statusValue);

                                        // After no attendance or a day out, the tracking
                                        // preferences are always reset. The service is stopped,
                                        // its stored details deleted and the user told only when
                                        // the service is running.
                                        if (attendanceStatus == Variables.ATTENDANCE_INT_NONE || attendanceStatus == Variables.ATTENDANCE_INT_DAY_OUT) {

                                            AppPreferences.setTrackStart(getApplicationContext(), false);
                                            AppPreferences.setJobId(getApplicationContext(), "");
                                            AppPreferences.setTrackInterval(getApplicationContext(), 0);

                                            if (Methods.isTrackingServiceRunning(getApplicationContext())) {
                                                Intent trackingServiceIntent = new Intent(ProfileActivity.this, TrackingService.class);
                                                stopService(trackingServiceIntent);

                                                TrackingModel trackingModel = new TrackingModel();
                                                trackingModel.deleteTrackingDetails(getApplicationContext());

                                                // The OK action does nothing beyond dismissing the
                                                // snackbar.
                                                showSnackbar(R.string.message_job_tracking_stopped,
                                                        R.string.message_ok, new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {

                                                            }
                                                        });
                                            }
                                        }

                                        // Runs after the labels are set, so openAttendanceActivity
                                        // reads the status from this fetch.
                                        if (proceedToActivity)
                                            openAttendanceActivity();

                                    } catch (Exception e) {
                                        // Any parse failure ends up here; labels set before the
                                        // failure stay changed.
                                        e.printStackTrace();

                                        showSnackbar(R.string.message_something_went_wrong,
                                                R.string.message_ok, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                    }
                                                });
                                    }

                                }

                            }

                        });

            } else {

                showSnackbar(R.string.message_no_connection,
                        R.string.message_settings, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Methods.openNetworkDialog(ProfileActivity.this);
                            }
                        });

            }

        } catch (Exception e) {
            // The request callback runs later and has its own catch, so this handles only the URL
            // encoding and the request setup.
            e.printStackTrace();

            showSnackbar(R.string.message_something_went_wrong,
                    R.string.message_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the attendance screen is handled; a missing extras bundle
        // throws and is caught below.
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == ATTENDANCE_REQUEST_CODE) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {

                try {
                    // Get the result from extras by its key.
                    Bundle bundle = data.getExtras();
                    // getBoolean and getInt return false and 0 when the keys are absent; the
                    // status number is stored under the key "attendanceStatusString".
                    boolean startTracking = bundle.getBoolean("startTracking");
                    int attendanceStatus = bundle.getInt("attendanceStatusString");

                    // Tracking starts only when it is not already flagged, the attendance screen
                    // asked for it, and the status is day in or job start. The flag is set before
                    // the service check, so a repeated result cannot start tracking twice.
                    if (!AppPreferences.isTrackStarted(getApplicationContext())
                            && startTracking && (attendanceStatus == Variables.ATTENDANCE_INT_DAY_IN || attendanceStatus == Variables.ATTENDANCE_INT_JOB_START)) {

                        AppPreferences.setTrackStart(getApplicationContext(), true);

                        if (!Methods.isTrackingServiceRunning(getApplicationContext())) {

                            // The track type records which event started tracking, so that only
                            // the matching end event stops it later.
                            switch (attendanceStatus) {
                                case Variables.ATTENDANCE_INT_DAY_IN:
                                    AppPreferences.setTrackType(this, Variables.TRACK_START_FROM_DAY_IN);
                                    break;
                                case Variables.ATTENDANCE_INT_JOB_START:
                                    AppPreferences.setTrackType(this, Variables.TRACK_START_JOB_IN);
                                    break;
                            }

                            // The service is started only when it is not already running.
                            Intent trackingServiceIntent = new Intent(ProfileActivity.this, TrackingService.class);
                            startService(trackingServiceIntent);
                        } else {
                            Methods.isTrackingServiceRunning(getApplicationContext());
                        }

                    } else if (AppPreferences.isTrackStarted(getApplicationContext())
                            && (attendanceStatus == Variables.ATTENDANCE_INT_DAY_OUT || attendanceStatus == Variables.ATTENDANCE_INT_JOB_END)) {

                        // Day out stops tracking only if day in started it, and job end only if
                        // job start did. For example, if job start began tracking and day out
                        // arrives, neither branch matches and tracking continues.
                        if (attendanceStatus == Variables.ATTENDANCE_INT_DAY_OUT && AppPreferences.getTrackType(this) == Variables.TRACK_START_FROM_DAY_IN) {

                            AppPreferences.setTrackStart(getApplicationContext(), false);
                            AppPreferences.setJobId(getApplicationContext(), "");
                            AppPreferences.setTrackInterval(getApplicationContext(), 0);

                            if (Methods.isTrackingServiceRunning(getApplicationContext())) {
                                Intent trackingServiceIntent = new Intent(ProfileActivity.this, TrackingService.class);
                                stopService(trackingServiceIntent);
                            }

                            // Unlike the fetch path, the stored tracking details are deleted even
                            // when the service was not running.
                            TrackingModel trackingModel = new TrackingModel();
                            trackingModel.deleteTrackingDetails(getApplicationContext());

                        } else if (attendanceStatus == Variables.ATTENDANCE_INT_JOB_END && AppPreferences.getTrackType(this) == Variables.TRACK_START_JOB_IN) {

                            AppPreferences.setTrackStart(getApplicationContext(), false);
                            AppPreferences.setJobId(getApplicationContext(), "");
                            AppPreferences.setTrackInterval(getApplicationContext(), 0);

                            if (Methods.isTrackingServiceRunning(getApplicationContext())) {
                                Intent trackingServiceIntent = new Intent(ProfileActivity.this, TrackingService.class);
                                stopService(trackingServiceIntent);
                            }

                            TrackingModel trackingModel = new TrackingModel();
                            trackingModel.deleteTrackingDetails(getApplicationContext());

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    showSnackbar(R.string.message_something_went_wrong,
                            R.string.message_ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                }

            }
        }
    }

    /**
     * Android Geofencing
     **/

    public void createGeofencingClient() {
        // Only the first call on an instance creates the client and adds the geofence.
        if (null == mGeofencingClient) {
            mGeofencingClient = LocationServices.getGeofencingClient(getApplicationContext());
            addGeofences();
        }
    }

    private void addGeofences() {
        // Without fine location permission, nothing is requested and the added flag stays unset;
        // this method does not prompt for the permission.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mGeofencingClient.addGeofences(getGeofencingRequest(), getGeofencePendingIntent()).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // Storing the outcome makes onCreate skip registration after a success; a failure
                // stores false, so registration is tried again.
                AppPreferences.setGeofenceAdded(getApplicationContext(), task.isSuccessful());
            }
        });
    }

    private GeofencingRequest getGeofencingRequest() {

        // A fresh list on each call, so geofences never build up across calls.
        mGeofenceList = new ArrayList();

        // One circular region with a 100 metre radius that never expires and reports both entering
        // and leaving. Its fixed request ID means a later add with the same ID replaces it instead
        // of adding a second.
        mGeofence = new Geofence.Builder()

                // Set the request ID of the geofence. This is a string to identify this
                // geofence.
                .setRequestId("FINETECH_ATTENDANCE")

                .setCircularRegion(
                        6.872798,
                        79.860611,
                        100
                )
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();

        mGeofenceList.add(mGeofence);

        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // If the device is already inside the region when the geofence is added, an enter event
        // fires at once.
        builder.setInitialTrigger(Geofence.GEOFENCE_TRANSITION_ENTER);

        builder.addGeofences(mGeofenceList);

        return builder.build();
    }

    private PendingIntent getGeofencePendingIntent() {
        Intent intent = new Intent(ProfileActivity.this, GeofenceBroadcastReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent on each call and
        // updates its extras. The explicit receiver class means events arrive whether or not the
        // runtime registration in onCreate is active.
        return PendingIntent.getBroadcast(ProfileActivity.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Shows a snackbar on the content root that stays until its action is tapped or another
     * snackbar replaces it; tapping the action runs the listener and dismisses it.
     */
    private void showSnackbar(int sbMessageStrVal, int sbActionStrVal,
                              View.OnClickListener sbOnClickListener) {

        Snackbar.make(ProfileActivity.this.findViewById(android.R.id.content),
                ProfileActivity.this.getString(sbMessageStrVal),
                Snackbar.LENGTH_INDEFINITE).setAction(ProfileActivity.this.getString(sbActionStrVal),
                sbOnClickListener).show();

    }

}
