/*
 * Hands each received geofence broadcast intent to GeofenceService as queued background work.
 */
package com.app.fcpl.ams.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        GeofenceService.enqueueWork(context, intent);
    }
}
