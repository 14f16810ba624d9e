package com.app.fcpl.ams.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.app.fcpl.ams.ProfileActivity;
import com.app.fcpl.ams.R;
import com.app.fcpl.ams.TestHelper;
import com.app.fcpl.ams.classes.AppPreferences;
import com.app.fcpl.ams.classes.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubs.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private Context context;
    private LocationManager locationManager;

    @Before
    public void setUp() throws Exception {
        context = TestHelper.setUp();
        TestHelper.signIn(context);
        AppPreferences.setTrackStart(context, true);
        // Uploaded points are expected to carry this job id.
        AppPreferences.setJobId(context, "7");
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private Location location(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(79.86);
        // The current time stamps the fix.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Counts rows matching the condition given, which is pasted into the SQL as written; the
     * cursor is closed before returning.
     */
    private int rows(String where) {
        Cursor cursor = DBHelper.getInstance(context).getReadableDatabase().rawQuery("SELECT id FROM TrackingTable WHERE " + where, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** A location update is stored, uploaded with the job id, and marked synced. */
    @Test
    public void locationUpdateIsStoredAndUploaded() throws Exception {
        // Starts the service as the system would: create, then a start command with flags 0 and
        // start id 1.
        Robolectric.buildService(TrackingService.class).create().startCommand(0, 1);
        shadowOf(locationManager).simulateLocation(location(6.91));
        // A row with syncstatus 1 means the point was both stored and uploaded.
        TestHelper.waitFor(() -> rows("syncstatus = 1") == 1);
        assertEquals("7", PortalServer.points.get(0).getString("jobId"));
    }

    /** GPS turned off while tracking: the profile's receiver records a status-1 point. */
    @Test
    public void gpsOffGivesAStatusPoint() throws Exception {
        TestHelper.record(1, "2026-12-17T03:00:00.000Z", "2026-12-17", "08:30:00", "Head office");
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(6.92));
        final ProfileActivity profile = Robolectric.setupActivity(ProfileActivity.class);
        // The profile must finish loading its Day In before GPS is turned off, since its receiver
        // writes the status point.
        TestHelper.waitFor(() -> "Day In".equals(((TextView) profile.findViewById(R.id.lastStatus)).getText().toString()));
        // The device tells of the change with PROVIDERS_CHANGED_ACTION, as Robolectric does here.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // One row with mobile status 1, already uploaded.
        TestHelper.waitFor(() -> rows("mobilestatus = 1 AND syncstatus = 1") == 1);
        assertEquals(1, PortalServer.points.get(0).getInt("mobileStatus"));
    }

    /** A service stopped while tracking is on asks to be restarted; the restart is recorded. */
    @Test
    public void stoppedServiceIsRestarted() throws Exception {
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(6.93));
        ServiceController<TrackingService> service = Robolectric.buildService(TrackingService.class).create();
        // Destroyed while the track flag is still set.
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService also removes the start request from the shadow's queue, so the
        // later check sees only new starts.
        assertEquals(TrackingService.class.getName(), shadowOf((Application) context).getNextStartedService().getComponent().getClassName());
        // The restart leaves one row with mobile status 5.
        assertEquals(1, rows("mobilestatus = 5"));

        AppPreferences.setTrackStart(context, false);
        Robolectric.buildService(TrackingService.class).create().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // With tracking off, destroying the service asks for no restart.
        assertNull(shadowOf((Application) context).getNextStartedService());
    }
}
