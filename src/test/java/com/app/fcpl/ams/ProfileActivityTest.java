package com.app.fcpl.ams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.app.job.JobScheduler;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.fcpl.ams.classes.AppPreferences;
import com.app.fcpl.ams.classes.DBHelper;
import com.app.fcpl.ams.geofence.GeofenceService;
import com.app.fcpl.ams.tracking.TrackingModel;
import com.app.fcpl.ams.tracking.TrackingService;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = TestHelper.setUp();
        // Comes after TestHelper.setUp, which drops AppPreferences' cached preferences, so the
        // user stored here goes into this test's application.
        TestHelper.signIn(context);
    }

    /**
     * Throws a ClassCastException if the view is not a TextView, and a NullPointerException if the
     * id is not found.
     */
    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The details, the last attendance as loaded, and again after a swipe refresh. */
    @Test
    public void showsTheUserAndTheLastAttendance() throws Exception {
        // Status 1 is expected to show as Day In in green, at 03:00Z on the server's list.
        TestHelper.record(1, "2026-12-17T03:00:00.000Z", "2026-12-17", "08:30:00", "Head office");
        final ProfileActivity activity = Robolectric.setupActivity(ProfileActivity.class);
        TestHelper.waitFor(() -> "Day In".equals(text(activity, R.id.lastStatus)));
        assertEquals("Nimal Perera", text(activity, R.id.displayName));
        assertEquals(TestHelper.EMAIL, text(activity, R.id.emailAdrs));
        assertEquals(TestHelper.EMP_ID, text(activity, R.id.empId));
        // With secure protocol on, the stored host name finetech is expected back as this full
        // https address.
        assertEquals("https://finetech.attendance-portal.example", text(activity, R.id.hostName));
        // The title comes from the stored company name, not from the app name.
        assertEquals("Finetech", activity.getTitle());
        assertEquals("2026-12-17", text(activity, R.id.lastDate));
        assertEquals("08:30:00", text(activity, R.id.lastTime));
        assertEquals("Head office", text(activity, R.id.lastLocation));
        assertEquals(context.getResources().getColor(R.color.colorPrimaryGreen), ((TextView) activity.findViewById(R.id.lastStatus)).getCurrentTextColor());

        // Its datetime, 04:00Z, is an hour after the first record's, and after the refresh it is
        // expected as the last attendance, shown as Job Start in red.
        TestHelper.record(3, "2026-12-17T04:00:00.000Z", "2026-12-17", "09:30:00", "Client site");
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.profile_refresh);
        // A swipe turns the spinner on, then calls the listener.
        refresh.setRefreshing(true);
        // SwipeRefreshLayout offers only a setter for its listener, so the private field is read
        // to call onRefresh as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        TestHelper.waitFor(() -> "Job Start".equals(text(activity, R.id.lastStatus)));
        assertEquals("Client site", text(activity, R.id.lastLocation));
        assertEquals(context.getResources().getColor(R.color.colorPrimaryRed), ((TextView) activity.findViewById(R.id.lastStatus)).getCurrentTextColor());
        // The spinner must be turned off again once the refreshed record has loaded.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void noNetworkShowsTheSnackbar() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the activity is made to see no connection.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        ProfileActivity activity = Robolectric.setupActivity(ProfileActivity.class);
        assertNotNull(TestHelper.findText(activity.getWindow().getDecorView(), "No internet connection"));
        // findText gives null when nothing matches, so a missing Settings action fails here with a
        // NullPointerException.
        TestHelper.findText(activity.getWindow().getDecorView(), "Settings").performClick();
        // The dialog's title differs from the snackbar's text in its capitals.
        assertNotNull(TestHelper.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "No Internet Connection"));
    }

    @Test
    public void logoutKeepsOnlyTheCompanySettings() throws Exception {
        final ProfileActivity activity = Robolectric.setupActivity(ProfileActivity.class);
        // Logout asks first; the positive button of the dialog shown last confirms it.
        shadowOf(activity).clickMenuItem(R.id.user_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The logout finishes asynchronously, so the test waits until the activity is finishing.
        TestHelper.waitFor(() -> activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppPreferences.isUserLogged(context));
        // The user's email is cleared to an empty string, while company name, host and protocol
        // stay for the next login.
        assertEquals("", AppPreferences.getEmailAdrs(context));
        assertEquals("Finetech", AppPreferences.getCompanyName(context));
        assertEquals("finetech", AppPreferences.getHostName(context));
        assertTrue(AppPreferences.isSecureProtocol(context));
    }

    /** Day Out after a Day In track stops the running service and clears the stored points. */
    @Test
    public void dayOutStopsTrackingAndClearsThePoints() throws Exception {
        TestHelper.record(1, "2026-12-17T03:00:00.000Z", "2026-12-17", "08:30:00", "Head office");
        AppPreferences.setTrackStart(context, true);
        // Track type 5 marks the track as started by Day In, as in jobEndLeavesADayTrackRunning.
        AppPreferences.setTrackType(context, 5);
        AppPreferences.setJobId(context, "7");
        // Stores one point in TrackingTable, which the Day Out must remove (checked below).
        new TrackingModel().saveTrackingDetails(context, 6.9, 79.8, 0);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, TrackingService.class);
        // The shadow ActivityManager now lists TrackingService as running, as it would be during a
        // track.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        final ProfileActivity activity = Robolectric.setupActivity(ProfileActivity.class);
        // The load of the open Day In leaves tracking on; only the Day Out result may stop it.
        TestHelper.waitFor(() -> "Day In".equals(text(activity, R.id.lastStatus)));
        assertTrue(AppPreferences.isTrackStarted(context));
        // Calls the result handler directly with request code 9, as the attendance screen would
        // return a Day Out (status 2) without tracking.
        activity.onActivityResult(9, Activity.RESULT_OK, new Intent().putExtra("attendanceStatusString", 2).putExtra("startTracking", false));
        assertFalse(AppPreferences.isTrackStarted(context));
        // The job id is cleared to an empty string along with the track flag.
        assertEquals("", AppPreferences.getJobId(context));
        // getNextStoppedService gives the stop request the activity sent for TrackingService.
        assertEquals(TrackingService.class.getName(), shadowOf((Application) context).getNextStoppedService().getComponent().getClassName());
        // The point saved before the activity started is gone, so the table has no rows.
        assertEquals(0, DBHelper.getInstance(context).getReadableDatabase().rawQuery("SELECT id FROM TrackingTable", null).getCount());
    }

    /** Job End does not end a track started by Day In. */
    @Test
    public void jobEndLeavesADayTrackRunning() throws Exception {
        TestHelper.record(4, "2026-12-17T05:00:00.000Z", "2026-12-17", "10:30:00", "Client site");
        AppPreferences.setTrackStart(context, true);
        AppPreferences.setTrackType(context, 5);
        final ProfileActivity activity = Robolectric.setupActivity(ProfileActivity.class);
        // A Job End (status 4) result while a type 5 track runs.
        activity.onActivityResult(9, Activity.RESULT_OK, new Intent().putExtra("attendanceStatusString", 4).putExtra("startTracking", false));
        // The Day In track must survive the Job End, so the flag stays set.
        assertTrue(AppPreferences.isTrackStarted(context));
    }

    /** A photo on a slow server: the profile starts at once, and the photo shows once it comes. */
    @Test
    public void photoComesWithoutHoldingUpTheStart() throws Exception {
        // Port 0 lets the system pick a free local port.
        final ServerSocket server = new ServerSocket(0);
        final CountDownLatch started = new CountDownLatch(1);
        // A one-element array, so the server thread's lambda can write a result the test reads.
        final boolean[] answeredAfterStart = {false};
        new Thread(() -> {
            try (Socket socket = server.accept()) {
                // await is true only if the activity had started before the server answered; if
                // setupActivity waited for the photo, the thread would time out after ten seconds,
                // answer anyway, and store false.
                answeredAfterStart[0] = started.await(10, TimeUnit.SECONDS);
                // A bare HTTP/1.0 response with no headers; the body ends when the socket closes
                // at the end of the try block.
                socket.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
                // The path is relative to the working directory, so the test expects to run from
                // the module folder.
                socket.getOutputStream().write(Files.readAllBytes(Paths.get("src/main/res/mipmap-mdpi/ic_launcher.png")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        AppPreferences.setPhotoUrl(context, "http://127.0.0.1:" + server.getLocalPort() + "/photo.png");
        ProfileActivity activity = Robolectric.setupActivity(ProfileActivity.class);
        // Counted down only after setupActivity has returned, which is what lets the server thread
        // answer.
        started.countDown();
        final ImageView picture = (ImageView) activity.findViewById(R.id.profilePicture);
        // Whatever drawable the view holds before the photo arrives; the wait below ends when it
        // is replaced.
        final Drawable placeholder = picture.getDrawable();
        TestHelper.waitFor(() -> picture.getDrawable() != placeholder);
        assertTrue(answeredAfterStart[0]);
        server.close();
    }

    /** With the office host and the location granted, the geofence is registered; with location off, on a later start. */
    @Test
    public void registersTheOfficeGeofence() throws Exception {
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With location off, the GeofencingClient stub refuses the registration with code 1000, as
        // a device would.
        shadowOf(locationManager).setLocationEnabled(false);
        Robolectric.setupActivity(ProfileActivity.class);
        // Runs the failed task's listeners, so the check below sees their result.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppPreferences.isGeofenceAdded(context));
        shadowOf(locationManager).setLocationEnabled(true);
        // A second start with location on repeats the registration, which now succeeds.
        Robolectric.setupActivity(ProfileActivity.class);
        TestHelper.waitFor(() -> AppPreferences.isGeofenceAdded(context));
        // The stub keeps the last request statically, so it can be read here.
        assertEquals("FINETECH_ATTENDANCE", GeofencingClient.getRequest().getGeofences().get(0).getRequestId());

        // The device fires the registered intent on a transition; the receiver queues the work.
        GeofencingClient.getPendingIntent().send(context, 0, new Intent()
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER));
        // Delivers the broadcast sent through the pending intent to its receiver.
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The first pending job must be the one that runs GeofenceService.
        assertEquals(GeofenceService.class.getName(), jobScheduler.getAllPendingJobs().get(0).getService().getClassName());
    }
}
