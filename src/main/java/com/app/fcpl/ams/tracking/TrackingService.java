/*
 * Keeps collecting GPS fixes while it runs and hands each one to TrackingModel. The system calls
 * onCreate once, and it registers this class as the listener. From then on, onLocationChanged
 * saves and syncs every fix it receives. onDestroy unregisters the listener and, while the started
 * flag in AppPreferences is still set, broadcasts a restart request to TrackingBroadcastReceiver.
 * Because onStartCommand returns START_STICKY, the system may recreate the service after killing
 * it, and that runs onCreate again.
 */
package com.app.fcpl.ams.tracking;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.app.fcpl.ams.classes.AppPreferences;
import com.app.fcpl.ams.constants.Variables;

/**
 * Records the GPS location every AppPreferences.getTrackInterval minutes while a day or a job is
 * open, stores each point and uploads the pending ones.
 */
public class TrackingService extends Service implements LocationListener {
    private LocationManager locationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here and never null afterwards, so onDestroy can call removeUpdates without a null
        // check.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // The interval is stored in minutes and converted to milliseconds; for example, 5
            // gives 5 × 60 × 1000 = 300000 ms between fixes. A minimum distance of 0 means a fix
            // is delivered even when the device has not moved.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    AppPreferences.getTrackInterval(this) * 60 * 1000L, 0, this);
        } catch (SecurityException e) {
            // Without the location permission no updates are registered, yet the service keeps
            // running and records nothing.
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Updates are removed first so that no fix can arrive on a destroyed service.
        locationManager.removeUpdates(this);
        // ProfileActivity clears the flag before it stops the service, so only an unexpected stop
        // asks for a restart.
        if (AppPreferences.isTrackStarted(this)) {
            sendBroadcast(new Intent(this, TrackingBroadcastReceiver.class).setAction("restartLocationService"));
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        TrackingModel trackingModel = new TrackingModel();
        // Every fix is saved with the same status value; the map test passes other status values
        // to TrackingModel directly.
        trackingModel.saveTrackingDetails(this, location.getLatitude(), location.getLongitude(), Variables.STATE_MOBILE_NORMAL);
        // The save runs before the sync so that the new point is part of this upload.
        trackingModel.syncTrackingDetails(this);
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
}
