/*
 * Builds the server's base URL from saved settings, and callers append one of the path constants
 * and their own query string. getBaseUrl takes the scheme from the saved secure-protocol flag and
 * the saved host name, then adds the portal domain suffix. The listed local development hosts get
 * no suffix.
 */
package com.app.fcpl.ams.constants;

import android.content.Context;

import com.app.fcpl.ams.classes.AppPreferences;

import java.util.Arrays;
import java.util.List;

public class APIs {

    /**
     * Appended straight after the host name, which is why it starts with a dot.
     */
    public static String BASE_URL_POST = ".attendance-portal.example";

    public static String AUTH_URL = "/api/authenticate";
    public static String URL_GET_USER_INITIAL_DATA = "/api/user-initial-data";
    public static String URL_GET_ATTENDANCE = "/api/attendance";
    public static String URL_GET_EVENTS = "/api/google-calender-event";
    public static String URL_GET_JOBS = "/api/attendance/findJobs";
    public static String URL_GET_SUMMARY = "/api/attendance/find";
    public static String URL_SAVE_ATTENDANCE = "/api/attendance";
    public static String URL_SAVE_TRACKING = "/api/attendance/continuous";
    public static String URL_GET_TRACKING_DATA = "/api/attendance/jobsbyDate";
    public static String URL_GET_TRACKING_INITIAL_DATA = "/api/attendance/verify";

    public static String getBaseUrl(Context context) {
        boolean isSecureProtocol = AppPreferences.isSecureProtocol(context);
        String hostName = AppPreferences.getHostName(context);
        String protocol = isSecureProtocol ? Variables.PROTOCOL_SECURE : Variables.PROTOCOL;
        String base_url = protocol + hostName + BASE_URL_POST;
        // The local development hosts are reached by their own name, without the portal's domain.
        List<String> localHostList = Arrays.asList("devboxone", "devboxtwo", "devboxthree", "devboxfour");
        base_url = localHostList.contains(hostName) ?
                (protocol + hostName) : base_url;
        return base_url;
    }


}
