/*
 * Turns geofence transition broadcasts into an attendance reminder notification. Work queued by
 * the broadcast receiver is read as a GeofencingEvent. Events with an error, and transitions other
 * than enter or exit, end without any output. For an enter or exit, a title is built from a
 * transition phrase and the saved company name, and a high-priority notification that opens
 * LoginActivity is posted.
 */
package com.app.fcpl.ams.geofence;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;

import com.app.fcpl.ams.LoginActivity;
import com.app.fcpl.ams.R;
import com.app.fcpl.ams.classes.AppPreferences;
import com.app.fcpl.ams.constants.Variables;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;
import java.util.List;

public class GeofenceService extends JobIntentService {

    public static void enqueueWork(Context context, Intent work) {
        // Every enqueue for this service class must use the same job ID.
        enqueueWork(context, GeofenceService.class, Variables.JOB_ID, work);
    }

    /**
     * JobIntentService runs this on its worker thread, so the preference read and the notification
     * build stay off the main thread.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            // An event with an error is dropped silently, and no notification is shown for it.
            return;
        }

        // Get the transition type.
        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        // Test that the reported transition was of interest.

        if ((geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) ||
                (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT)) {
            // Get the geofences that were triggered. A single event can trigger
            // multiple geofences.
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
            // Get the transition details as a String.
            String geofenceTransitionDetails = getGeofenceTransitionDetails(
                    geofenceTransition,
                    triggeringGeofences
            );

            sendNotification(geofenceTransitionDetails);
        }
    }

    /**
     * Returns the transition phrase, a space and the saved company name; for an enter event the
     * text reads "You're reaching to" followed by the name.
     */
    private String getGeofenceTransitionDetails(int geofenceTransition, List<Geofence> triggeringGeofences){
        String geofenceTransitionString = getTransitionString(geofenceTransition);

        ArrayList<String> triggeringGeofencesIdsList = new ArrayList<>();
        for (Geofence geofence : triggeringGeofences) {
            triggeringGeofencesIdsList.add(geofence.getRequestId());
        }

        return geofenceTransitionString + " " +
                AppPreferences.getCompanyName(getApplicationContext());
    }

    /**
     * Unrecognised transition types give an empty phrase; onHandleWork only reaches this for enter
     * and exit.
     */
    private String getTransitionString(int transitionType) {
        switch (transitionType) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                return "You're reaching to";
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                return "You're leaving from";
            default:
                return "";
        }
    }

    private void sendNotification(String notificationDetails){
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        // NEW_TASK together with CLEAR_TASK starts the login screen in a fresh task, replacing any
        // activities of the app that were open.
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The fixed request code with FLAG_UPDATE_CURRENT reuses one pending intent and updates it
        // each time instead of creating another.
        PendingIntent pIntent = PendingIntent.getActivity(
                getApplicationContext(),
                2002,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText("Don't forget to mark your Attendance");
        // The expanded view puts the transition text in its title, while the collapsed view keeps
        // the fixed "Attendance" title.
        bigTextStyle.setBigContentTitle(notificationDetails);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        // The vibration pattern alternates off and on durations in milliseconds: wait 1 s, vibrate
        // 1 s, wait, vibrate, wait. The LED is on for 3000 ms, then off for 3000 ms, on devices
        // that support it.
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),R.mipmap.ic_launcher))
                .setContentTitle("Attendance")
                .setColor(Color.RED)
                .setContentIntent(pIntent)
                .setContentText("Don't forget to mark your Attendance")
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(bigTextStyle)
                .setContentInfo("Mark Attendance")
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setVibrate(new long[]{1000,1000,1000,1000,1000})
                .setLights(Color.MAGENTA,3000,3000)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);

        Notification notification = builder.build();

        // Because the ID is always 0, each new transition replaces the previous reminder instead
        // of adding another.
        mNotificationManager.notify(0, notification);
    }
}
