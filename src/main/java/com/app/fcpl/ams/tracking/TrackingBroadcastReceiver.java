/*
 * Reacts to GPS provider changes, shutdown, boot and a "restartLocationService" broadcast, but
 * only while tracking is started. Each of these stores a status point at the last GPS fix through
 * TrackingModel. Boot and the restart action also start TrackingService. Every broadcast handled
 * while tracking ends with a sync of pending points.
 */
package com.app.fcpl.ams.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.app.fcpl.ams.classes.AppPreferences;
import com.app.fcpl.ams.constants.Methods;
import com.app.fcpl.ams.constants.Variables;

/**
 * While tracking is on, records what happens to the phone as status points at the last known
 * location, starts the service again after a boot or a forced stop, and uploads the pending points.
 */
public class TrackingBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // When tracking is off, broadcasts are ignored entirely, so nothing is stored or uploaded.
        if (!AppPreferences.isTrackStarted(context)) {
            return;
        }
        TrackingModel trackingModel = new TrackingModel();
        String action = intent.getAction();
        if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
            // The state recorded is the GPS state after the change: on gives GPS_START, off gives
            // GPS_OFF.
            saveStatusPoint(context, trackingModel, Methods.isGPSAvailable(context)
                    ? Variables.STATE_MOBILE_GPS_START : Variables.STATE_MOBILE_GPS_OFF);
        } else if (Intent.ACTION_SHUTDOWN.equals(action)) {
            saveStatusPoint(context, trackingModel, Variables.STATE_MOBILE_SHUT_DOWN);
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            saveStatusPoint(context, trackingModel, Variables.STATE_MOBILE_BOOT_COMPLETE);
            context.startService(new Intent(context, TrackingService.class));
        } else if ("restartLocationService".equals(action)) {
            saveStatusPoint(context, trackingModel, Variables.STATE_MOBILE_FORCE_STOP);
            context.startService(new Intent(context, TrackingService.class));
        }
        // Runs for any action that got past the check, including ones with no matching branch, so
        // pending points go up whenever a network is available.
        trackingModel.syncTrackingDetails(context);
    }

    private void saveStatusPoint(Context context, TrackingModel trackingModel, int mobileStatus) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // With no last known GPS fix, the event is not recorded at all.
            if (location != null) {
                trackingModel.saveTrackingDetails(context, location.getLatitude(), location.getLongitude(), mobileStatus);
            }
        } catch (SecurityException e) {
            // Thrown when fine location has been revoked; the point is then skipped.
            e.printStackTrace();
        }
    }
}
