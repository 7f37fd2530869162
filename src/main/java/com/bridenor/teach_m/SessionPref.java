/*
 * Stores the login flag and session strings in one private SharedPreferences file. Every caller
 * reaches the same file through any Context of the app.
 */
package com.bridenor.teach_m;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionPref {

    private static final String PREF_NAME = "TeachMSession";
    private static final String KEY_IS_LOGIN = "isLogin";

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isLogin(Context context) {
        // Defaults to false, so a fresh install reads as logged out.
        return getPref(context).getBoolean(KEY_IS_LOGIN, false);
    }

    public static void setLogin(Context context, boolean isLogin) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        getPref(context).edit().putBoolean(KEY_IS_LOGIN, isLogin).apply();
    }

    public static String getString(String key, Context context) {
        // Absent keys read as "", never null, so a stored empty string cannot be told apart from a
        // missing key.
        return getPref(context).getString(key, "");
    }

    public static void setString(String key, String value, Context context) {
        getPref(context).edit().putString(key, value).apply();
    }

    public static void setClearData(String key, Context context) {
        // After removal, getString for that key returns "".
        getPref(context).edit().remove(key).apply();
    }
}
