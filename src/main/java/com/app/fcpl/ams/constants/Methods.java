/*
 * Static helpers shared by the screens: a single tracked progress dialog, two-way mapping between
 * attendance labels and codes, input checks for company and host names, and duration text. Also
 * connectivity and GPS checks, the dialogs that send the user to the matching system settings, and
 * a lookup for a running TrackingService. showProgressDialog and hideProgressDialog share one
 * static field, so a hide reaches only the dialog from the latest show.
 */
package com.app.fcpl.ams.constants;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.app.fcpl.ams.tracking.TrackingService;

public class Methods {

    /**
     * Holds only the most recent dialog; each show overwrites it, so an earlier dialog still on
     * screen can no longer be dismissed through hideProgressDialog.
     */
    private static ProgressDialog progressDialog;

    /**
     * Shows the dialog at once and also returns it, so a caller can keep its own handle.
     */
    public static final ProgressDialog showProgressDialog(Context context, String msg, boolean isCancelable) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(isCancelable);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Does nothing if no dialog was ever shown or the last one is already closed, so it can be
     * called on every response path.
     */
    public static final void hideProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    /**
     * Matching is exact and case-sensitive, so "day in" maps to ATTENDANCE_INT_NONE (0); a null
     * label throws NullPointerException, as any switch on a null String does.
     */
    public static final int getAttendanceIntByString(String attendanceString) {
        int attendanceInt;
        switch (attendanceString) {
            case Variables.ATTENDANCE_STRING_DAY_IN:
                attendanceInt = Variables.ATTENDANCE_INT_DAY_IN;
                break;
            case Variables.ATTENDANCE_STRING_DAY_OUT:
                attendanceInt = Variables.ATTENDANCE_INT_DAY_OUT;
                break;
            case Variables.ATTENDANCE_STRING_JOB_START:
                attendanceInt = Variables.ATTENDANCE_INT_JOB_START;
                break;
            case Variables.ATTENDANCE_STRING_JOB_END:
                attendanceInt = Variables.ATTENDANCE_INT_JOB_END;
                break;
            default:
                attendanceInt = Variables.ATTENDANCE_INT_NONE;
                break;
        }
        return attendanceInt;
    }

    /**
     * Needs at least one character from letters, spaces and parentheses: "Acme (India)" passes,
     * while "Acme-1" and the empty string fail.
     */
    public static final boolean isValidCompanyName(String name) {
        if (!name.matches("[A-Za-z ()]+")) {
            return false;
        }
        return true;
    }

    /**
     * Letters only and at least one, since getBaseUrl places the host name directly between the
     * scheme and the domain suffix; "acme" passes, "dev-1" fails.
     */
    public static final boolean isValidHostName(String name) {
        if (!name.matches("[A-Za-z]+")) {
            return false;
        }
        return true;
    }

    /**
     * Example: 3,723,000 ms gives 1 hour, 123,000 ms left gives 2 minutes, then 3 seconds, so "01
     * hours, 02 minutes, 03 seconds". Leftover milliseconds are dropped, 100 or more hours print
     * all digits, and a negative input prints each part with a minus sign.
     */
    public static String getDuration(long timeMills) {
        long hours = timeMills / (1000 * 60 * 60);
        long minutes = (timeMills - (hours * (1000 * 60 * 60))) / (1000 * 60);
        long seconds = (timeMills - (hours * (1000 * 60 * 60)) - (minutes * 1000 * 60)) / 1000;
        return Variables.DECIMAL_FORMAT_2.format(hours) + " hours, " + Variables.DECIMAL_FORMAT_2.format(minutes) + " minutes, " + Variables.DECIMAL_FORMAT_2.format(seconds) + " seconds";
    }

    public static final boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A connection that is still only connecting counts as available, so a request can still
        // fail after this returns true.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static final boolean isGPSAvailable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Checks only the GPS provider; network-based location being on does not count.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * WIFI opens the Wi-Fi picker, DATA starts the system Settings data-usage screen by its
     * explicit component name, and CANCEL only closes the dialog; the activities start from the
     * given context.
     */
    public static final void openNetworkDialog(final Context context) {
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("No Internet Connection");
        alertDialogBuilder.setMessage("Please select your Connection.");
        alertDialogBuilder.setPositiveButton("WIFI",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        context.startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
                    }
                });
        alertDialogBuilder.setNegativeButton("DATA",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        context.startActivity(new Intent().setComponent(new ComponentName(
                                "com.android.settings",
                                "com.android.settings.Settings$DataUsageSummaryActivity")));
                    }
                });
        alertDialogBuilder.setNeutralButton("CANCEL",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertDialogBuilder.show();
    }

    public static final void openGPSDialog(final Context context) {
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("GPS Disabled");
        alertDialogBuilder.setMessage("Do you want to open GPS Settings?");
        alertDialogBuilder.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Opens the system location-source settings, where the user can turn GPS
                        // on.
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
        alertDialogBuilder.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertDialogBuilder.show();
    }

    public static final boolean isTrackingServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares class names case-insensitively against each service that ActivityManager
        // reports as running, and stops at the first match.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (TrackingService.class.getName().equalsIgnoreCase(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reverse of getAttendanceIntByString; ATTENDANCE_INT_NONE and any unknown code give an empty
     * string, not null.
     */
    public static final String getAttendanceStringByInt(int attendanceInt) {
        String attendanceString;
        switch (attendanceInt) {
            case Variables.ATTENDANCE_INT_DAY_IN:
                attendanceString = Variables.ATTENDANCE_STRING_DAY_IN;
                break;
            case Variables.ATTENDANCE_INT_DAY_OUT:
                attendanceString = Variables.ATTENDANCE_STRING_DAY_OUT;
                break;
            case Variables.ATTENDANCE_INT_JOB_START:
                attendanceString = Variables.ATTENDANCE_STRING_JOB_START;
                break;
            case Variables.ATTENDANCE_INT_JOB_END:
                attendanceString = Variables.ATTENDANCE_STRING_JOB_END;
                break;
            default:
                attendanceString = "";
                break;
        }
        return attendanceString;
    }
}
