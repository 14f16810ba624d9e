/*
 * Constants shared across the app: attendance labels and their numeric codes, which Methods maps
 * both ways; the URL schemes APIs.getBaseUrl picks between; request codes; state values; and the
 * two-digit number format used in duration text.
 */
package com.app.fcpl.ams.constants;

import java.text.DecimalFormat;

public class Variables {
    public static final String ATTENDANCE_STRING_DAY_IN = "Day In";
    public static final String ATTENDANCE_STRING_DAY_OUT = "Day Out";
    public static final String ATTENDANCE_STRING_JOB_START = "Job Start";
    public static final String ATTENDANCE_STRING_JOB_END = "Job End";

    /**
     * Returned by Methods.getAttendanceIntByString for any label that matches none of the four
     * strings above.
     */
    public static final int ATTENDANCE_INT_NONE = 0;
    public static final int ATTENDANCE_INT_DAY_IN = 1;
    public static final int ATTENDANCE_INT_DAY_OUT = 2;
    public static final int ATTENDANCE_INT_JOB_START = 3;
    public static final int ATTENDANCE_INT_JOB_END = 4;

    public static final int JOB_ID = 2002;

    /**
     * Both schemes end in "://", so the host name is appended directly.
     */
    public static final String PROTOCOL = "http://";
    public static final String PROTOCOL_SECURE = "https://";

    public static final int TRACK_START_FROM_DAY_IN = 5;
    public static final int TRACK_START_JOB_IN = 6;

    public static final int STATE_MOBILE_NORMAL = 0;
    public static final int STATE_MOBILE_GPS_OFF = 1;
    public static final int STATE_MOBILE_GPS_START = 2;
    public static final int STATE_MOBILE_SHUT_DOWN = 3;
    public static final int STATE_MOBILE_BOOT_COMPLETE = 4;
    public static final int STATE_MOBILE_FORCE_STOP = 5;

    public static final int RC_GOOGLE_SIGN_IN = 9001;
    public static final int RC_LOCATION_PERMISSIONS = 1001;

    /**
     * Pads to at least two digits, so 5 prints as "05" and 123 stays "123"; negative values keep
     * their minus sign.
     */
    public static final DecimalFormat DECIMAL_FORMAT_2 = new DecimalFormat("00");
}
