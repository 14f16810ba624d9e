package com.app.fcpl.ams;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.fcpl.ams.classes.AppPreferences;
import com.app.fcpl.ams.classes.AppRequestQueue;
import com.app.fcpl.ams.classes.DBHelper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.PortalServer;

/**
 * Shared by the tests: the stand-in server (started once, emptied before each test), the app's
 * cached statics reset for the new test application, a signed-in user, and waiting on the main
 * looper for answers from the server.
 */
public class TestHelper {
    public static final String EMAIL = "nimal@finetech.example";
    public static final String EMP_ID = "EMP001";

    public static Context setUp() throws Exception {
        PortalServer.start();
        PortalServer.reset();
        setStatic(AppPreferences.class, "sharedPreferences", null);
        // Requests of an earlier test deliver nothing into this one.
        AppRequestQueue queue = (AppRequestQueue) setStatic(AppRequestQueue.class, "mAppRequestQueue", null);
        if (queue != null) {
            queue.getRequestQueue().cancelAll(request -> true);
            queue.getRequestQueue().stop();
        }
        DBHelper dbHelper = (DBHelper) setStatic(DBHelper.class, "dbHelper", null);
        if (dbHelper != null) {
            dbHelper.close();
        }
        return RuntimeEnvironment.getApplication();
    }

    private static Object setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }

    /** Company settings as SettingsDialog saves them, and a user as LoginActivity stores one. */
    public static void signIn(Context context) {
        AppPreferences.setCompanyName(context, "Finetech");
        AppPreferences.setHostName(context, "finetech");
        AppPreferences.setSecureProtocol(context, true);
        AppPreferences.setIdToken(context, "token");
        AppPreferences.setEmpId(context, EMP_ID);
        AppPreferences.setDisplayName(context, "Nimal Perera");
        AppPreferences.setEmailAdrs(context, EMAIL);
        AppPreferences.setUserLogged(context, true);
    }

    /** An attendance record as AttendanceActivity posts it, kept by the stand-in server. */
    public static JSONObject record(int status, String datetime, String date, String time, String location) throws Exception {
        JSONObject record = new JSONObject().put("attendanceStatus", status).put("email", EMAIL).put("empId", EMP_ID)
                .put("datetime", datetime).put("date", date).put("time", time).put("location", location)
                .put("latitude", 6.9271).put("longitude", 79.8612).put("jobNote", "note " + status)
                .put("eventId", "").put("eventName", "").put("eventStartDateTime", "").put("eventEndDateTime", "").put("eventLocation", "");
        PortalServer.records.add(record);
        return record;
    }

    /** The progress dialog shown last. */
    public static Dialog progress() {
        Dialog progress = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            progress = dialog instanceof ProgressDialog ? dialog : progress;
        }
        return progress;
    }

    /** Lays the list out so that its rows exist, and gives the row at the position. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        return list.getChildAt(position);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Finds the first view showing the text, or null. */
    public static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
