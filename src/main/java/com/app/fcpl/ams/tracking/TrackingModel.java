/*
 * Stores tracked points locally and uploads them. saveTrackingDetails inserts a pending row
 * stamped with the device's date and time. syncTrackingDetails collects the pending rows and posts
 * them as one array, and its success callback marks exactly those rows as sent.
 * deleteTrackingDetails clears the table. TrackingBroadcastReceiver calls save and then sync for
 * each status event.
 */
package com.app.fcpl.ams.tracking;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.Request;
import com.app.fcpl.ams.classes.AppPreferences;
import com.app.fcpl.ams.classes.AppRequestQueue;
import com.app.fcpl.ams.classes.DBHelper;
import com.app.fcpl.ams.classes.VolleyResponse;
import com.app.fcpl.ams.constants.APIs;
import com.app.fcpl.ams.constants.DateTimeFormats;
import com.app.fcpl.ams.constants.Methods;

import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tracked points in DBHelper's TrackingTable: stored with syncstatus 0, uploaded to the server
 * and then marked with syncstatus 1.
 */
public class TrackingModel {

    public void saveTrackingDetails(Context context, double latitude, double longitude, int mobileStatus) {
        Date now = new Date();
        // DATE_FORMAT and TIME_FORMAT are shared statics whose zone other code may change, so the
        // local zone is set right before formatting.
        DateTimeFormats.DATE_FORMAT.setTimeZone(TimeZone.getDefault());
        DateTimeFormats.TIME_FORMAT.setTimeZone(TimeZone.getDefault());

        ContentValues values = new ContentValues();
        values.put("date", DateTimeFormats.DATE_FORMAT.format(now));
        values.put("time", DateTimeFormats.TIME_FORMAT.format(now));
        // Coordinates are stored as text, and syncTrackingDetails sends them as text.
        values.put("latitude", String.valueOf(latitude));
        values.put("longitude", String.valueOf(longitude));
        values.put("mobilestatus", mobileStatus);
        // 0 marks the row as pending; only the sync callback sets it to 1.
        values.put("syncstatus", 0);
        DBHelper.getInstance(context).getWritableDatabase().insert("TrackingTable", null, values);
    }

    /**
     * Sends every point not yet synced, as one JSON array, when there is a network. Points stay
     * pending until the server accepts them.
     */
    public void syncTrackingDetails(final Context context) {
        if (!Methods.isNetworkAvailable(context)) {
            return;
        }
        final SQLiteDatabase database = DBHelper.getInstance(context).getWritableDatabase();
        final JSONArray points = new JSONArray();
        // Reads only pending rows. The id is kept in each point so the callback can mark that
        // exact row.
        Cursor cursor = database.rawQuery("SELECT id, date, time, latitude, longitude, mobilestatus FROM TrackingTable WHERE syncstatus = ?", new String[]{"0"});
        try {
            while (cursor.moveToNext()) {
                JSONObject point = new JSONObject();
                point.put("id", cursor.getLong(0));
                point.put("date", cursor.getString(1));
                point.put("time", cursor.getString(2));
                point.put("latitude", cursor.getString(3));
                point.put("longitude", cursor.getString(4));
                point.put("mobileStatus", cursor.getInt(5));
                // The email and job id are read at sync time, so points recorded under an earlier
                // job are sent with the current job id.
                point.put("email", AppPreferences.getEmailAdrs(context));
                point.put("jobId", AppPreferences.getJobId(context));
                points.put(point);
            }
        } catch (JSONException e) {
            // A JSON failure stops the loop, and the points gathered so far are still sent.
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        // With nothing to send, no request is made.
        if (points.length() == 0) {
            return;
        }
        AppRequestQueue.processJsonArrayRequest(context, Request.Method.POST,
                APIs.getBaseUrl(context) + APIs.URL_SAVE_TRACKING, points, new VolleyResponse.OnJsonArrayResponseListener() {
                    @Override
                    public void onJsonArrayResponse(JSONArray response) {
                        // The response body is not read: any successful answer marks every sent id
                        // as 1. Rows inserted after the query stay 0 for the next sync.
                        ContentValues synced = new ContentValues();
                        synced.put("syncstatus", 1);
                        for (int i = 0; i < points.length(); i++) {
                            database.update("TrackingTable", synced, "id = ?", new String[]{points.optJSONObject(i).optString("id")});
                        }
                    }
                });
    }

    public void deleteTrackingDetails(Context context) {
        // Removes every row, whether pending or synced.
        DBHelper.getInstance(context).getWritableDatabase().delete("TrackingTable", null, null);
    }
}
