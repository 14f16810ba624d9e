package com.app.fcpl.ams.constants;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shared formats. The server's datetime is ISO in GMT, such as "2026-12-17T09:30:00.000Z":
 * LOCAL_DATE_FORMAT reads and writes it without the zone letter, LOCAL_DATE_FORMAT_X with it.
 * Callers set the time zone they need before each use.
 */
public class DateTimeFormats {
    public static final SimpleDateFormat LOCAL_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
    public static final SimpleDateFormat LOCAL_DATE_FORMAT_X = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.US);
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss", Locale.US);
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
}
