/*
 * These Robolectric tests drive AttendanceActivity against the stub PortalServer. setUp signs in,
 * grants fine location and turns the GPS provider on. The start helper launches the activity with
 * a "bundle" extra holding the last status and the open event's name. The locate helper pushes one
 * fixed GPS fix through the shadow LocationManager. Each test then presses buttons and checks
 * three things: which statuses are offered, what the Save posted into PortalServer.records, and
 * how ProfileActivity reacts to the result. The tests read status codes as 0 for no record, 1 Day
 * In, 2 Day Out, 3 Job Start and 4 Job End, matching the rows of the offered table.
 */
package com.app.fcpl.ams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.fcpl.ams.classes.AppPreferences;
import com.app.fcpl.ams.tracking.TrackingService;

import java.time.Instant;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class AttendanceActivityTest {
    private Context context;
    private LocationManager locationManager;

    @Before
    public void setUp() throws Exception {
        context = TestHelper.setUp();
        TestHelper.signIn(context);
        // The permission is granted before any activity is built, so the activity's location
        // request is not refused.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS starts enabled for every test; gpsOffAsksToOpenTheSettings turns it off again
        // itself.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * The values are wrapped in an inner Bundle under "bundle", the same shape the profile sends.
     * setup() takes the activity through create, start and resume before it is returned.
     */
    private AttendanceActivity start(int lastStatus, String eventName) {
        Bundle bundle = new Bundle();
        bundle.putInt("lastStatus", lastStatus);
        bundle.putString("eventName", eventName);
        return Robolectric.buildActivity(AttendanceActivity.class, new Intent(context, AttendanceActivity.class)
                .putExtra("bundle", bundle)).setup().get();
    }

    private void locate() {
        // The fix is stamped with the current time so that it is as fresh as a real one.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(6.9271);
        location.setLongitude(79.8612);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
        // Idling the main looper runs the listener callbacks queued by the simulated fix, so the
        // location text is already set when the assertions read it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean shown(Activity activity, int id) {
        // Only VISIBLE counts as shown; GONE and INVISIBLE both count as hidden.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** From the profile's button to the server, and the result back, on which tracking starts. */
    @Test
    public void dayInFromTheProfileStartsTracking() throws Exception {
        final ProfileActivity profile = Robolectric.setupActivity(ProfileActivity.class);
        // With no record yet, the profile's button opens the attendance screen for a result, and
        // it passes lastStatus 0.
        profile.findViewById(R.id.fab).performClick();
        TestHelper.waitFor(() -> shadowOf(profile).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(0, intent.getBundleExtra("bundle").getInt("lastStatus"));

        // The activity is built from the very intent the profile sent, so the test covers what the
        // profile actually passes along.
        final AttendanceActivity attendance = Robolectric.buildActivity(AttendanceActivity.class, intent).setup().get();
        locate();
        // The fix is shown as "latitude, longitude" with a comma and a space between the two
        // values.
        assertEquals("6.9271, 79.8612", ((TextView) attendance.findViewById(R.id.location)).getText().toString());
        attendance.findViewById(R.id.saveBtn).performClick();
        TestHelper.waitFor(() -> attendance.isFinishing());

        JSONObject saved = PortalServer.records.get(0);
        // After last status 0, the Save posts status 1 (Day In).
        assertEquals(1, saved.getInt("attendanceStatus"));
        assertEquals(TestHelper.EMP_ID, saved.getString("empId"));
        assertEquals(6.9271, saved.getDouble("latitude"), 1e-9);
        // Instant.parse throws on text that is not an ISO-8601 instant, which fails the test, so
        // this line checks the datetime format.
        Instant.parse(saved.getString("datetime"));
        assertEquals(Activity.RESULT_OK, shadowOf(attendance).getResultCode());
        assertEquals("1", AppPreferences.getJobId(context));

        // Robolectric does not carry the result between the two separately built activities, so
        // the test hands the attendance result to the profile itself.
        profile.onActivityResult(9, Activity.RESULT_OK, shadowOf(attendance).getResultIntent());
        assertTrue(AppPreferences.isTrackStarted(context));
        assertEquals(5, AppPreferences.getTrackType(context));
        // getNextStartedService shows that the profile started TrackingService once the result
        // arrived.
        assertEquals(TrackingService.class.getName(), shadowOf((Application) context).getNextStartedService().getComponent().getClassName());
    }

    /** The event picked in EventsDialog (now within the hour) is saved with the job start. */
    @Test
    public void jobStartWithAnEventPickedInTheDialog() throws Exception {
        // The event began 600 s ago and ends 600 s from now, so it is under way while the test
        // runs. It goes at the end of the shared events array and is removed there at the end of
        // the test.
        PortalServer.data.getJSONArray("events").put(new JSONObject().put("id", "EVT900").put("name", "Now meeting")
                .put("start", Instant.now().minusSeconds(600).toString()).put("end", Instant.now().plusSeconds(600).toString())
                .put("location", "Board room"));
        // Last status 1 (Day In) makes Job Start one of the offered buttons.
        final AttendanceActivity activity = start(1, "");
        locate();
        activity.findViewById(R.id.eventsBtn).performClick();
        // Executing pending transactions attaches the events dialog at once, so findFragmentByTag
        // can find it.
        activity.getSupportFragmentManager().executePendingTransactions();
        final RecyclerView list = (RecyclerView) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("Events Dialog")).getView();
        // The adapter is set only once the server's list arrives.
        TestHelper.waitFor(() -> list.getAdapter() != null);
        // Robolectric does not lay views out, so the RecyclerView has no child rows until it is
        // measured and laid out by hand in a 1000 × 1000 frame.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        View row = list.getChildAt(0);
        assertEquals("Now meeting", ((TextView) row.findViewById(R.id.event_name)).getText().toString());
        // Selecting a row copies the event's name into the activity's eventName field.
        row.findViewById(R.id.select_event).performClick();
        assertEquals("Now meeting", ((TextView) activity.findViewById(R.id.eventName)).getText().toString());

        ((EditText) activity.findViewById(R.id.jobNote)).setText("Fix the router");
        activity.findViewById(R.id.saveBtn).performClick();
        TestHelper.waitFor(() -> activity.isFinishing());
        JSONObject saved = PortalServer.records.get(0);
        // Status 3 is Job Start. The save carries the event's id, the event's "location" as
        // eventLocation, and the typed note.
        assertEquals(3, saved.getInt("attendanceStatus"));
        assertEquals("EVT900", saved.getString("eventId"));
        assertEquals("Board room", saved.getString("eventLocation"));
        assertEquals("Fix the router", saved.getString("jobNote"));
        PortalServer.data.getJSONArray("events").remove(PortalServer.data.getJSONArray("events").length() - 1);
    }

    /** Closed before its empty answer comes, the events dialog is left alone. */
    @Test
    public void eventsDialogClosedBeforeItsAnswer() throws Exception {
        AttendanceActivity activity = start(1, "");
        activity.findViewById(R.id.eventsBtn).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Events Dialog")).dismiss();
        activity.getSupportFragmentManager().executePendingTransactions();
        TestHelper.waitFor(() -> !TestHelper.progress().isShowing());
    }

    /** Only the statuses that may follow the last one are offered; a job end shows its event. */
    @Test
    public void offersOnlyTheNextStatuses() {
        int[] ids = {R.id.dayIn, R.id.dayOut, R.id.jobStart, R.id.jobEnd};
        // The rows are indexed by last status 0 to 4, and the columns follow the order of ids. For
        // example, row 1 (after Day In) offers Day Out and Job Start.
        boolean[][] offered = {
                {true, false, false, false},
                {false, true, true, false},
                {true, false, false, false},
                {false, false, false, true},
                {false, true, true, false}};
        for (int last = 0; last <= 4; last++) {
            AttendanceActivity activity = start(last, "Open job");
            for (int i = 0; i < ids.length; i++) {
                assertEquals("after " + last + ", button " + i, offered[last][i], shown(activity, ids[i]));
            }
        }
        // With a job open (last status 3), the passed event name is shown and the events button is
        // hidden, so the job's event cannot be changed.
        AttendanceActivity jobEnd = start(3, "Open job");
        assertEquals("Open job", ((TextView) jobEnd.findViewById(R.id.eventName)).getText().toString());
        assertTrue(!shown(jobEnd, R.id.eventsBtn));
        AttendanceActivity jobStart = start(4, "Closed job");
        assertTrue(shown(jobStart, R.id.eventsBtn));
        // After a Job End the passed name is not shown, and the events button is back for the next
        // job.
        assertEquals("", ((TextView) jobStart.findViewById(R.id.eventName)).getText().toString());
    }

    /** GPS off at first asks to open the settings; once it is on, the fix comes and the Day In saves. */
    @Test
    public void gpsOffAsksToOpenTheSettings() throws Exception {
        // GPS is turned off before the activity is built, so the activity finds it off as it
        // starts.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        final AttendanceActivity activity = start(0, "");
        assertNotNull(TestHelper.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "GPS Disabled"));
        activity.findViewById(R.id.saveBtn).performClick();
        // A Save with no fix only shows this toast; the assertion at the end proves it posted
        // nothing.
        assertEquals("Waiting for the location", ShadowToast.getTextOfLatestToast());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Once GPS is back on, the next fix reaches the same activity without restarting it.
        locate();
        assertEquals("6.9271, 79.8612", ((TextView) activity.findViewById(R.id.location)).getText().toString());
        activity.findViewById(R.id.saveBtn).performClick();
        TestHelper.waitFor(() -> activity.isFinishing());
        // The Save before the fix sent nothing: the server holds this Day In alone.
        assertEquals(1, PortalServer.records.size());
        assertEquals(1, PortalServer.records.get(0).getInt("attendanceStatus"));
    }
}
