package com.app.fcpl.ams;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.app.fcpl.ams.classes.AppPreferences;
import com.app.fcpl.ams.classes.DBHelper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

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
