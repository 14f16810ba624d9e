// Stand-in for Play services location (geofencing is a device service): keeps the last
// registration, whose PendingIntent the device would fire on a transition, and refuses one, as
// the device does, while location is off.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GeofencingClient {
    /** GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE. */
    private static final int GEOFENCE_NOT_AVAILABLE = 1000;
    private static GeofencingRequest request;
    private static PendingIntent pendingIntent;
    private final Context context;

    GeofencingClient(Context context) {
        this.context = context;
    }

    public Task<Void> addGeofences(GeofencingRequest geofencingRequest, PendingIntent intent) {
        if (!((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isLocationEnabled()) {
            return Tasks.forException(new ApiException(new Status(GEOFENCE_NOT_AVAILABLE)));
        }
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
