/*
 * Lets the user record the next attendance step. onCreate shows only the statuses allowed after
 * the last one and starts GPS updates once fine location is granted. Each fix then updates
 * currentLocation and locationName. The event fields start from the caller's bundle and are
 * replaced when respond receives a pick, and showEvent keeps the event label and the events button
 * in step with the checked status. saveAttendance needs a fix and a network; it posts the status,
 * place, note, event and timestamps, stores the tracking settings the server returns, and finishes
 * with a result for the caller.
 */
package com.app.fcpl.ams;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.app.fcpl.ams.classes.AppPreferences;
import com.app.fcpl.ams.classes.AppRequestQueue;
import com.app.fcpl.ams.classes.FragmentCommunicator;
import com.app.fcpl.ams.classes.VolleyResponse;
import com.app.fcpl.ams.constants.APIs;
import com.app.fcpl.ams.constants.DateTimeFormats;
import com.app.fcpl.ams.constants.Methods;
import com.app.fcpl.ams.constants.Variables;
import com.app.fcpl.ams.dialogs.EventsDialog;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Marks the next attendance status with the current place, a job note and, for a job start, the
 * calendar event. Started by ProfileActivity with the last status and the open job's event in the
 * extra "bundle"; returns the saved status and whether to track.
 */
public class AttendanceActivity extends AppCompatActivity implements FragmentCommunicator, LocationListener {

    private RadioGroup statusGroup;
    private TextView locationTv, eventNameTv;
    private EditText jobNote;
    private Button eventsBtn;
    private LocationManager locationManager;
    /**
     * Null until the first fix; saveAttendance refuses to send while it is null.
     */
    private Location currentLocation;
    /**
     * The text sent as "location": the geocoded address line, or "lat, lng" when no address is
     * found.
     */
    private String locationName = "";
    /**
     * Kept as empty strings rather than null, so the text view and the request body always get a
     * string; setEvent converts any nulls.
     */
    private String eventId = "", eventName = "", eventStartDateTime = "", eventEndDateTime = "", eventLocation = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);

        Bundle bundle = getIntent().getBundleExtra("bundle");
        // A missing "lastStatus" reads as 0, which getNextStatuses handles like no status at all,
        // so Day In is offered.
        int lastStatus = bundle.getInt("lastStatus");
        // The bundle's event is that of the last job start, so it is the open job's only after one.
        if (lastStatus == Variables.ATTENDANCE_INT_JOB_START) {
            setEvent(bundle.getString("eventId"), bundle.getString("eventName"), bundle.getString("eventStartDateTime"),
                    bundle.getString("eventEndDateTime"), bundle.getString("eventLocation"));
        }

        statusGroup = (RadioGroup) findViewById(R.id.statusGroup);
        locationTv = (TextView) findViewById(R.id.location);
        eventNameTv = (TextView) findViewById(R.id.eventName);
        jobNote = (EditText) findViewById(R.id.jobNote);
        eventsBtn = (Button) findViewById(R.id.eventsBtn);

        // Only the statuses that may follow the last one are offered, the first of them chosen.
        int[] nextStatuses = getNextStatuses(lastStatus);
        // Indexed by status minus one, so it relies on the four status values being 1 to 4 in this
        // order: Day In, Day Out, Job Start, Job End.
        int[] buttonIds = {R.id.dayIn, R.id.dayOut, R.id.jobStart, R.id.jobEnd};
        // All buttons are hidden first, so a status not returned by getNextStatuses cannot be
        // picked.
        for (int i = 0; i < buttonIds.length; i++) {
            findViewById(buttonIds[i]).setVisibility(View.GONE);
        }
        // Walking backwards means the first next status is checked last and so stays selected.
        // After Day In the list is {Job Start, Day Out}: Day Out is checked, then Job Start, so
        // Job Start is the choice.
        for (int i = nextStatuses.length - 1; i >= 0; i--) {
            RadioButton radioButton = (RadioButton) findViewById(buttonIds[nextStatuses[i] - 1]);
            radioButton.setVisibility(View.VISIBLE);
            radioButton.setChecked(true);
        }

        // Each change of status refreshes the event label and button; the call below does the same
        // for the initial choice.
        statusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showEvent();
            }
        });
        showEvent();

        eventsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new EventsDialog().show(getSupportFragmentManager(), "Events Dialog");
            }
        });

        findViewById(R.id.saveBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAttendance();
            }
        });

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Without the permission, location starts only from onRequestPermissionsResult, after the
        // user grants it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Variables.RC_LOCATION_PERMISSIONS);
        } else {
            requestLocation();
        }
    }

    /**
     * After none or Day Out comes Day In; after Day In or Job End, Job Start or Day Out; after
     * Job Start, Job End.
     */
    private static int[] getNextStatuses(int lastStatus) {
        switch (lastStatus) {
            case Variables.ATTENDANCE_INT_DAY_IN:
            case Variables.ATTENDANCE_INT_JOB_END:
                return new int[]{Variables.ATTENDANCE_INT_JOB_START, Variables.ATTENDANCE_INT_DAY_OUT};
            case Variables.ATTENDANCE_INT_JOB_START:
                return new int[]{Variables.ATTENDANCE_INT_JOB_END};
            default:
                return new int[]{Variables.ATTENDANCE_INT_DAY_IN};
        }
    }

    /**
     * Maps the checked radio button to its status. Any other id, including the Day In button or
     * none checked (-1), falls back to Day In.
     */
    private int getCheckedStatus() {
        int checkedId = statusGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.dayOut) {
            return Variables.ATTENDANCE_INT_DAY_OUT;
        } else if (checkedId == R.id.jobStart) {
            return Variables.ATTENDANCE_INT_JOB_START;
        } else if (checkedId == R.id.jobEnd) {
            return Variables.ATTENDANCE_INT_JOB_END;
        }
        return Variables.ATTENDANCE_INT_DAY_IN;
    }

    /**
     * The events button is for a job start; a job end shows the open job's event.
     */
    private void showEvent() {
        int status = getCheckedStatus();
        eventsBtn.setVisibility(status == Variables.ATTENDANCE_INT_JOB_START ? View.VISIBLE : View.GONE);
        boolean isJob = status == Variables.ATTENDANCE_INT_JOB_START || status == Variables.ATTENDANCE_INT_JOB_END;
        // The event fields themselves are kept, so switching away from Job Start and back shows
        // the same pick again; saveAttendance leaves them out for Day In and Day Out.
        eventNameTv.setText(isJob ? eventName : "");
    }

    /**
     * Nulls, such as those from a bundle without the event keys, become empty strings.
     */
    private void setEvent(String id, String name, String startDateTime, String endDateTime, String location) {
        eventId = id == null ? "" : id;
        eventName = name == null ? "" : name;
        eventStartDateTime = startDateTime == null ? "" : startDateTime;
        eventEndDateTime = endDateTime == null ? "" : endDateTime;
        eventLocation = location == null ? "" : location;
    }

    @Override
    public void respond(String fromFragmentTag, JSONObject jsonObject) {
        if ("setEvent".equals(fromFragmentTag)) {
            setEvent(jsonObject.optString("eventId"), jsonObject.optString("eventName"), jsonObject.optString("eventStartDateTime"),
                    jsonObject.optString("eventEndDateTime"), jsonObject.optString("eventLocation"));
            showEvent();
        }
    }

    private void requestLocation() {
        // The GPS dialog only prompts the user. Updates are requested anyway and start arriving
        // once GPS is on.
        if (!Methods.isGPSAvailable(this)) {
            Methods.openGPSDialog(this);
        }
        try {
            // A last known fix is used at once, so the place shows and saving is possible before
            // the first update arrives.
            Location lastKnown = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (lastKnown != null) {
                onLocationChanged(lastKnown);
            }
            // A minimum time and distance of 0 ask for every fix, and each one goes through
            // onLocationChanged.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        } catch (SecurityException e) {
            // These calls throw SecurityException when fine location is not granted; then no place
            // is shown and saving keeps waiting.
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, or an empty result from an interrupted request, leaves location off, so
        // saveAttendance keeps answering "Waiting for the location".
        if (requestCode == Variables.RC_LOCATION_PERMISSIONS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestLocation();
        }
    }

    /**
     * The place is the address Geocoder finds for the location, else its coordinates.
     */
    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
        // The coordinates are set first as the fallback, such as "12.5, 77.25"; only the first
        // address's first line replaces them.
        locationName = location.getLatitude() + ", " + location.getLongitude();
        try {
            List<Address> addresses = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                locationName = addresses.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            // A Geocoder failure, such as having no backend or no network, keeps the coordinate
            // text.
            e.printStackTrace();
        }
        locationTv.setText(locationName);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    protected void onDestroy() {
        // Stops the GPS updates, so the manager no longer calls back into this finished activity.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    private void saveAttendance() {
        // This check keeps a request from going out without coordinates.
        if (currentLocation == null) {
            Toast.makeText(this, "Waiting for the location", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Methods.isNetworkAvailable(getApplicationContext())) {
            Methods.openNetworkDialog(this);
            return;
        }
        try {
            // Final so that the response callback can put it in the result.
            final int status = getCheckedStatus();
            boolean isJob = status == Variables.ATTENDANCE_INT_JOB_START || status == Variables.ATTENDANCE_INT_JOB_END;
            Date now = new Date();
            // The formats are shared statics, so each zone is set right before use. "datetime" is
            // written in GMT with its zone letter, while "date" and "time" are the device's local
            // calendar date and clock time.
            DateTimeFormats.LOCAL_DATE_FORMAT_X.setTimeZone(TimeZone.getTimeZone("GMT"));
            DateTimeFormats.DATE_FORMAT.setTimeZone(TimeZone.getDefault());
            DateTimeFormats.TIME_FORMAT.setTimeZone(TimeZone.getDefault());

            JSONObject body = new JSONObject();
            body.put("attendanceStatus", status);
            body.put("email", AppPreferences.getEmailAdrs(getApplicationContext()));
            body.put("empId", AppPreferences.getEmpId(getApplicationContext()));
            body.put("location", locationName);
            body.put("latitude", currentLocation.getLatitude());
            body.put("longitude", currentLocation.getLongitude());
            body.put("jobNote", jobNote.getText().toString());
            // Day In and Day Out send empty event fields, even if an event was picked earlier.
            body.put("eventId", isJob ? eventId : "");
            body.put("eventName", isJob ? eventName : "");
            body.put("eventStartDateTime", isJob ? eventStartDateTime : "");
            body.put("eventEndDateTime", isJob ? eventEndDateTime : "");
            body.put("eventLocation", isJob ? eventLocation : "");
            body.put("datetime", DateTimeFormats.LOCAL_DATE_FORMAT_X.format(now));
            body.put("date", DateTimeFormats.DATE_FORMAT.format(now));
            body.put("time", DateTimeFormats.TIME_FORMAT.format(now));

            // The dialog is not cancellable; it is hidden in the response callback.
            Methods.showProgressDialog(this, getString(R.string.message_saving_attendance), false);
            AppRequestQueue.processJsonRequest(this, Request.Method.POST,
                    APIs.getBaseUrl(getApplicationContext()) + APIs.URL_SAVE_ATTENDANCE, body,
                    new VolleyResponse.OnJsonObjectResponseListener() {
                        @Override
                        public void onJsonObjectResponse(JSONObject response) {
                            Methods.hideProgressDialog();
                            // A missing flag reads as false. The interval defaults to 1 when
                            // absent, and the job id is stored for TrackingModel, which sends it
                            // with every tracked point.
                            boolean startTracking = response.optBoolean("startTracking");
                            if (startTracking) {
                                AppPreferences.setTrackInterval(getApplicationContext(), response.optInt("trackInterval", 1));
                                AppPreferences.setJobId(getApplicationContext(), response.optString("jobId"));
                            }
                            Intent result = new Intent();
                            result.putExtra("attendanceStatusString", status);
                            result.putExtra("startTracking", startTracking);
                            // The caller reads the status and startTracking from this result;
                            // finish then returns to it.
                            setResult(RESULT_OK, result);
                            finish();
                        }
                    });
        } catch (Exception e) {
            // A failure while building the body is only logged, and the screen stays open.
            e.printStackTrace();
        }
    }
}
