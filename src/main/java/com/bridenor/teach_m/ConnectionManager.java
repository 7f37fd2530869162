/*
 * Reports whether the device has a connected active network and shows an informational dialog for
 * the offline case. Callers check first and show the dialog instead of sending a request.
 */
package com.bridenor.teach_m;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;

public class ConnectionManager {

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No active network yields null, which counts as offline.
        return netInfo != null && netInfo.isConnected();
    }

    public static void createDialog(Activity activity) {
        // The OK button has no listener, so it only dismisses the dialog and nothing is retried.
        new AlertDialog.Builder(activity)
                .setTitle("No Internet Connection")
                .setMessage("Please check your internet connection and try again.")
                .setPositiveButton("OK", null)
                .show();
    }
}
