/*
 * Runtime permission helpers for API 23 and up. Below API 23 each method does nothing and the
 * boolean ones return true, since permissions are granted at install there. Each method checks a
 * set of permissions and, if any is missing, asks for the whole set with
 * ActivityCompat.requestPermissions under its own request code (3, 4 or 7). The activity's
 * onRequestPermissionsResult must match those codes to learn the answer. The boolean methods then
 * check again immediately and return false if anything is still missing.
 */
package com.obrotro.ddoptics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

public class PermissionUtils {
    public static boolean requestStoragePermission(Context context,
                                                   Activity activity) {
        // The context does the checking and the activity receives the request; both may be the
        // same object.
        if (Build.VERSION.SDK_INT >= 23) {
            // The request is made if either permission is missing.
            if ((ActivityCompat.checkSelfPermission(context,
                    "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
                    || (ActivityCompat.checkSelfPermission(context,
                    "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)) {
                Log.d("Permission manag", "REQUESTING PERMISSIONS");
                // requestPermissions returns at once and the user's answer arrives later under
                // code 3. A false from the check below therefore means the answer is pending or
                // denied, not final.
                ActivityCompat.requestPermissions(activity, new String[]{
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"}, 3);
                if ((Build.VERSION.SDK_INT >= 23)
                        && (((ActivityCompat.checkSelfPermission(context,
                        "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) || (ActivityCompat
                        .checkSelfPermission(context,
                                "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED))))
                    return false;
            }
        }
        // Reached when both permissions were already granted, below API 23, or when the re-check
        // finds both granted. The log line reads the same in every case.
        Log.d("Permission manag", "PERMISSIONS GRANTED");
        return true;
    }

    /**
     * Follows the same pattern as requestStoragePermission with request code 4. Both permissions
     * are normal ones granted at install when declared in the manifest, so then no request is
     * made.
     */
    public static boolean requestNetworkPermission(Context context,
                                                   Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            if ((ActivityCompat.checkSelfPermission(context,
                    "android.permission.ACCESS_NETWORK_STATE") != PackageManager.PERMISSION_GRANTED)
                    || (ActivityCompat.checkSelfPermission(context,
                    "android.permission.INTERNET") != PackageManager.PERMISSION_GRANTED)) {
                Log.d("Permission manag", "REQUESTING PERMISSIONS");
                ActivityCompat.requestPermissions(activity, new String[]{
                        "android.permission.ACCESS_NETWORK_STATE",
                        "android.permission.INTERNET"}, 4);
                if ((Build.VERSION.SDK_INT >= 23)
                        && (((ActivityCompat.checkSelfPermission(context,
                        "android.permission.ACCESS_NETWORK_STATE") != PackageManager.PERMISSION_GRANTED) || (ActivityCompat
                        .checkSelfPermission(context,
                                "android.permission.INTERNET") != PackageManager.PERMISSION_GRANTED))))
                    return false;
            }
        }
        Log.d("Permission manag", "PERMISSIONS GRANTED");
        return true;
    }

    /**
     * Asks for seven permissions at once under request code 7 if any one is missing: network,
     * contacts, vibration and calendar. Nothing is returned, so the outcome is seen only in
     * onRequestPermissionsResult.
     */
    public static void requestContactsPermission(Context context,
                                                 Activity activity) {
        // The if has no braces; the nested if with its single request call is its whole body.
        if (Build.VERSION.SDK_INT >= 23)
            if ((ActivityCompat.checkSelfPermission(context,
                    "android.permission.ACCESS_NETWORK_STATE") != PackageManager.PERMISSION_GRANTED)
                    || (ActivityCompat.checkSelfPermission(context,
                    "android.permission.INTERNET") != PackageManager.PERMISSION_GRANTED)
                    || (ActivityCompat
                    .checkSelfPermission(context,
                            "android.permission.WRITE_CONTACTS") != PackageManager.PERMISSION_GRANTED)
                    || (ActivityCompat
                    .checkSelfPermission(context,
                            "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED)
                    || (ActivityCompat
                    .checkSelfPermission(context,
                            "android.permission.VIBRATE") != PackageManager.PERMISSION_GRANTED)
                    || (ActivityCompat
                    .checkSelfPermission(context,
                            "android.permission.READ_CALENDAR") != PackageManager.PERMISSION_GRANTED)
                    || (ActivityCompat
                    .checkSelfPermission(context,
                            "android.permission.WRITE_CALENDAR") != PackageManager.PERMISSION_GRANTED))
                ActivityCompat.requestPermissions(activity, new String[]{
                        "android.permission.ACCESS_NETWORK_STATE",
                        "android.permission.INTERNET",
                        "android.permission.WRITE_CONTACTS",
                        "android.permission.READ_CONTACTS",
                        "android.permission.VIBRATE",
                        "android.permission.READ_CALENDAR",
                        "android.permission.WRITE_CALENDAR"}, 7);
    }
}
