/*
 * Static helpers over one private SharedPreferences file: string and boolean access, a
 * comma-joined list of package names kept without duplicates, and a stored timestamp. Each write
 * uses apply, so the new value is readable at once and saved to disk in the background.
 */
package com.syvinor.applocker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class PreferencesUtils {
    private static final String PREFS_NAME = "app_lock_prefs";
    private static final String LAST_OPENED_APPS = "last_opened_apps";
    private static final String SUB_ALERT_TIME = "sub_alert_time";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static String getString(Context context, String key) {
        // Missing keys read as the empty string, not null.
        return getString(context, key, "");
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static ArrayList<String> getLastOpenedApp(Context context) {
        String apps = getString(context, LAST_OPENED_APPS);
        // An empty or missing value gives an empty list, and "a,b" gives [a, b]; wrapping in
        // ArrayList is needed because Arrays.asList is fixed-size and later add and remove would
        // throw.
        return TextUtils.isEmpty(apps) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(apps.split(",")));
    }

    public static void addLastOpenedApp(Context context, String packageName) {
        ArrayList<String> apps = getLastOpenedApp(context);
        // Writing only for a new name keeps each package once, in the order first added.
        if (!apps.contains(packageName)) {
            apps.add(packageName);
            putString(context, LAST_OPENED_APPS, TextUtils.join(",", apps));
        }
    }

    public static void removeLastOpenedApp(Context context, String packageName) {
        ArrayList<String> apps = getLastOpenedApp(context);
        // remove deletes the first match and reports whether anything changed, so nothing is
        // written for an absent package.
        if (apps.remove(packageName)) {
            putString(context, LAST_OPENED_APPS, TextUtils.join(",", apps));
        }
    }

    /** The time the subscription dialog was last shown; the current time while it never was. */
    public static long getSubAlertTime(Context context) {
        SharedPreferences prefs = getPrefs(context);
        // contains is checked first so a never-set value reads as now, making the time elapsed
        // since it 0; the 0 default is never reached.
        return prefs.contains(SUB_ALERT_TIME) ? prefs.getLong(SUB_ALERT_TIME, 0) : System.currentTimeMillis();
    }

    public static void setSubAlertTime(Context context) {
        getPrefs(context).edit().putLong(SUB_ALERT_TIME, System.currentTimeMillis()).apply();
    }
}
