// Stand-in for Play services location (geofencing is a device service): keeps the last
// registration, whose PendingIntent the device would fire on a transition.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GeofencingClient {
    private static GeofencingRequest request;
    private static PendingIntent pendingIntent;

    public Task<Void> addGeofences(GeofencingRequest geofencingRequest, PendingIntent intent) {
        request = geofencingRequest;
        pendingIntent = intent;
        return Tasks.forResult(null);
    }

    public static GeofencingRequest getRequest() {
        return request;
    }

    public static PendingIntent getPendingIntent() {
        return pendingIntent;
    }
}
