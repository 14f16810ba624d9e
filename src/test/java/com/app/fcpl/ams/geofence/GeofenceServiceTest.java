/*
 * Tests GeofenceService's work handler by calling onHandleWork directly with intents built like
 * those the geofencing receiver passes on, and checks the notifications it posts. Each intent
 * carries the transition and the triggering request id in the extras that the GeofencingEvent stub
 * reads back. A signed-in user with company name Finetech is stored first, so the reminder can
 * name the company.
 */
package com.app.fcpl.ams.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.app.fcpl.ams.TestHelper;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeofenceServiceTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = TestHelper.setUp();
        TestHelper.signIn(context);
    }

    private Intent event(int transition) {
        // Extra names come from the GeofencingEvent stub, which reads these same keys when the
        // service parses the intent.
        return new Intent(context, GeofenceBroadcastReceiver.class)
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new String[]{"FINETECH_ATTENDANCE"});
    }

    /** The work that GeofenceBroadcastReceiver queues, as the system runs it: the reminder. */
    @Test
    public void exitGivesTheReminderNamingTheCompany() {
        // The service is set up and its work run at once, without going through JobScheduler.
        Robolectric.setupService(GeofenceService.class).onHandleWork(event(Geofence.GEOFENCE_TRANSITION_EXIT));
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        // Finetech is the company name stored by TestHelper.signIn.
        assertEquals("You're leaving from Finetech", notification.extras.getString(Notification.EXTRA_TITLE_BIG));
    }

    @Test
    public void errorsAndOtherTransitionsGiveNoReminder() {
        GeofenceService service = Robolectric.setupService(GeofenceService.class);
        // Any error code other than -1 makes the stub's hasError true, so even a valid transition
        // posts nothing.
        service.onHandleWork(event(Geofence.GEOFENCE_TRANSITION_ENTER).putExtra(GeofencingEvent.EXTRA_ERROR_CODE, 1000));
        // Transition 4 is neither enter (1) nor exit (2).
        service.onHandleWork(event(4));
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
    }
}
