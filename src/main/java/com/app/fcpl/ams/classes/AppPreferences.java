/*
 * Stores and reads the user's session and tracking settings in the app's default SharedPreferences
 * through static setter and getter pairs. All methods share one static SharedPreferences
 * reference, which the first call of any method sets from its Context and every later call reuses.
 * Setters write with commit, which blocks until the value is saved, while clearIdToken and
 * clearPreferences use apply, which saves in the background. Getters return a fixed default when a
 * key is absent. clearPreferences removes the session and tracking keys but leaves the host,
 * protocol and company settings.
 */
package com.app.fcpl.ams.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences {
    /**
     * Key strings in the preference file; changing one leaves values already saved under the old
     * key unreadable through these methods.
     */
    private static final String ID_TOKEN_PREF = "idToken";
    private static final String EMP_ID_PREF = "empId";
    private static final String DISPLAY_NAME_PREF = "displayName";
    private static final String EMAIL_ADRS_PREF = "emailAdrs";
    private static final String COMPANY_NAME_PREF = "companyName";
    private static final String HOST_NAME_PREF = "hostName";
    private static final String PHOTO_URL_PREF = "photoUrl";
    private static final String IS_SECURE_PROTOCOL_PREF = "isSecureProtocol";
    private static final String IS_LOGGED_PREF = "isLogged";
    private static final String IS_TRACK_STARTED_PREF = "isTrackStarted";
    private static final String TRACK_INTERVAL_PREF = "trackInterval";
    private static final String JOB_ID_PREF = "jobId";
    private static final String IS_GEOFENCE_ADDED_PREF = "isGeofenceAdded";
    /**
     * The stored key text is trackstatus, which both setTrackType and getTrackType use.
     */
    private static final String TRACK_TYPE_PREF = "trackstatus";

    /**
     * Set from the first Context passed in and kept for the life of the process; default shared
     * preferences resolve to the same file for any Context of this app.
     */
    private static SharedPreferences sharedPreferences;

    //For Id Token preference
    public static final void setIdToken(Context context, String idToken) {
        // Every method repeats this null check, so any of them can safely be the first call.
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ID_TOKEN_PREF, idToken);
        // commit writes synchronously and returns a success flag, which is ignored here.
        editor.commit();
    }

    public static final String getIdToken(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // Returns an empty string, not null, when no token was saved or after clearIdToken.
        return sharedPreferences.getString(ID_TOKEN_PREF, "");
    }

    public static final void clearIdToken(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(ID_TOKEN_PREF);
        // apply returns at once and writes in the background; the in-memory value is removed
        // immediately, so a following getIdToken already sees the empty default.
        editor.apply();
    }

    public static final void setUserLogged(Context context, boolean isUserLogged) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Only writer of the logged flag; isUserLogged reads it back with false as default.
        editor.putBoolean(IS_LOGGED_PREF, isUserLogged);
        editor.commit();
    }

    public static final void setEmpId(Context context, String empId) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(EMP_ID_PREF, empId);
        editor.commit();
    }

    public static final void setDisplayName(Context context, String displayName) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(DISPLAY_NAME_PREF, displayName);
        editor.commit();
    }

    public static final void setEmailAdrs(Context context, String emailAdrs) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(EMAIL_ADRS_PREF, emailAdrs);
        editor.commit();
    }

    public static final void setPhotoUrl(Context context, String photoUrl) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PHOTO_URL_PREF, photoUrl);
        editor.commit();
    }

    public static final void setCompanyName(Context context, String companyName) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(COMPANY_NAME_PREF, companyName);
        editor.commit();
    }

    public static final void setSecureProtocol(Context context, boolean isSecureProtocol) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // isSecureProtocol returns false until this has been called with true.
        editor.putBoolean(IS_SECURE_PROTOCOL_PREF, isSecureProtocol);
        editor.commit();
    }

    public static final void setHostName(Context context, String hostName) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The host name is not removed by clearPreferences, so it persists through that clear.
        editor.putString(HOST_NAME_PREF, hostName);
        editor.commit();
    }

    public static final boolean isUserLogged(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // false when the flag was never stored or has been removed by clearPreferences.
        return sharedPreferences.getBoolean(IS_LOGGED_PREF, false);
    }

    public static final String getEmpId(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // Empty string when absent, as with the other string getters, so callers cannot tell a
        // stored empty value from a missing one.
        return sharedPreferences.getString(EMP_ID_PREF, "");
    }

    public static final String getDisplayName(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return sharedPreferences.getString(DISPLAY_NAME_PREF, "");
    }

    public static final String getEmailAdrs(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return sharedPreferences.getString(EMAIL_ADRS_PREF, "");
    }

    public static final String getPhotoUrl(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return sharedPreferences.getString(PHOTO_URL_PREF, "");
    }

    public static final String getCompanyName(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // The company name survives clearPreferences, so this can return a value after a clear.
        return sharedPreferences.getString(COMPANY_NAME_PREF, "");
    }

    public static final boolean isSecureProtocol(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // Also kept by clearPreferences, so a previously stored true is still returned after a
        // clear.
        return sharedPreferences.getBoolean(IS_SECURE_PROTOCOL_PREF, false);
    }

    public static final String getHostName(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // Still readable after clearPreferences, which leaves this key in place.
        return sharedPreferences.getString(HOST_NAME_PREF, "");
    }

    public static final void setTrackStart(Context context, boolean isTrackStarted) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_TRACK_STARTED_PREF, isTrackStarted);
        // Read back by isTrackStarted and removed by clearPreferences.
        editor.commit();
    }

    public static final boolean isTrackStarted(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // false when tracking was never started or after clearPreferences.
        return sharedPreferences.getBoolean(IS_TRACK_STARTED_PREF, false);
    }

    public static final void setTrackInterval(Context context, int trackInterval) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored as an int, so it must be read with getInt; the same holds for TRACK_TYPE_PREF,
        // and reading either key with another typed getter throws ClassCastException.
        editor.putInt(TRACK_INTERVAL_PREF, trackInterval);
        editor.commit();
    }

    public static final int getTrackInterval(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // Defaults to 1 when no interval is stored, including after clearPreferences removes it.
        return sharedPreferences.getInt(TRACK_INTERVAL_PREF, 1);
    }

    public static final void setJobId(Context context, String jobId) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Overwrites any previous job id and is removed by clearPreferences.
        editor.putString(JOB_ID_PREF, jobId);
        editor.commit();
    }

    public static final String getJobId(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // Empty string when no job id is stored.
        return sharedPreferences.getString(JOB_ID_PREF, "");
    }

    public static final void setGeofenceAdded(Context context, boolean isGeofenceAdded) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_GEOFENCE_ADDED_PREF, isGeofenceAdded);
        // Read back by isGeofenceAdded and removed by clearPreferences.
        editor.commit();
    }

    public static final boolean isGeofenceAdded(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // false when the flag was never set or after clearPreferences.
        return sharedPreferences.getBoolean(IS_GEOFENCE_ADDED_PREF, false);
    }

    public static final void clearPreferences(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // All removals go into one editor, so they are applied together in a single write.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(ID_TOKEN_PREF);
        editor.remove(IS_LOGGED_PREF);
        editor.remove(EMP_ID_PREF);
        editor.remove(EMAIL_ADRS_PREF);
        editor.remove(DISPLAY_NAME_PREF);
        editor.remove(PHOTO_URL_PREF);
        editor.remove(IS_TRACK_STARTED_PREF);
        editor.remove(TRACK_INTERVAL_PREF);
        editor.remove(JOB_ID_PREF);
        editor.remove(IS_GEOFENCE_ADDED_PREF);
        editor.remove(TRACK_TYPE_PREF);
        // apply returns before the file is written, but getters see the cleared values at once.
        editor.apply();
    }

    /**
     * The value is stored under TRACK_TYPE_PREF, which clearPreferences removes.
     */
    public static final void setTrackType(Context context, int trackType) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Synchronous write, like the other setters.
        editor.putInt(TRACK_TYPE_PREF, trackType);
        editor.commit();
    }

    public static final int getTrackType(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // Defaults to 0 when nothing is stored under the trackstatus key.
        return sharedPreferences.getInt(TRACK_TYPE_PREF, 0);
    }
}
