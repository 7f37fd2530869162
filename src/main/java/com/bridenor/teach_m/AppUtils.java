/*
 * Converts server date and time strings between fixed patterns using English-locale
 * SimpleDateFormat, and computes minute spans between two server times. It also shows a rating
 * dialog whose positive button opens the store page for the app's own package.
 */
package com.bridenor.teach_m;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

    // the server sends dates as dd-MM-yyyy and times as hh:mm a
    private static final String SERVER_DATE = "dd-MM-yyyy";
    private static final String SERVER_TIME = "hh:mm a";

    public static void showRateDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Rate Us")
                .setMessage("If you enjoy using the app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }

    /**
     * Reorders a dash-separated day-month-year string into year-month-day. When parsing fails it
     * returns an empty string.
     */
    public static String convertDateWithoutTime(String date) {
        return convert(date, SERVER_DATE, "yyyy-MM-dd");
    }

    /**
     * Turns a 12-hour server time into 24-hour time with seconds, e.g. "02:30 PM" becomes
     * "14:30:00". An unparsable value gives "".
     */
    public static String convertTimeWithoutDate(String time) {
        return convert(time, SERVER_TIME, "HH:mm:ss");
    }

    /**
     * Both times are parsed onto the same base day, so "10:00 AM" to "11:15 AM" gives 4,500,000 ms
     * / 60000 = "75". An end before the start gives a negative count, and any parse failure gives
     * "".
     */
    public static String durationInMinutesOfTime(String startTime, String endTime) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(SERVER_TIME, Locale.ENGLISH);
            long millis = format.parse(endTime).getTime() - format.parse(startTime).getTime();
            // Integer division drops leftover seconds, truncating toward zero.
            return String.valueOf(millis / 60000);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String convert(String value, String from, String to) {
        try {
            // Locale.ENGLISH keeps parsing of the AM/PM marker independent of the device language.
            Date date = new SimpleDateFormat(from, Locale.ENGLISH).parse(value);
            return new SimpleDateFormat(to, Locale.ENGLISH).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }
}
