/*
 * Reads and writes four strings in one private SharedPreferences file: the events formatter type
 * and the URL for each of the two event kinds, so a value saved now is read back after the app
 * restarts. It also builds the JSON object of app and device properties. Each getter returns its
 * caller's default when the key was never saved.
 */
package com.supersonic.mediationsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The events formatter types and URLs saved for the next start, and the general properties.
 */
public class SupersonicUtils {
    private static final String PREFERENCES = "supersonic_sdk";

    public static String getDefaultISEventsFormatterType(Context context, String defaultValue) {
        return getString(context, "is_events_formatter_type", defaultValue);
    }

    public static void saveDefaultISEventsFormatterType(Context context, String formatterType) {
        saveString(context, "is_events_formatter_type", formatterType);
    }

    public static String getDefaultISEventsURL(Context context, String defaultValue) {
        return getString(context, "is_events_url", defaultValue);
    }

    public static void saveDefaultISEventsURL(Context context, String url) {
        saveString(context, "is_events_url", url);
    }

    public static String getDefaultRVEventsFormatterType(Context context, String defaultValue) {
        return getString(context, "rv_events_formatter_type", defaultValue);
    }

    public static void saveDefaultRVEventsFormatterType(Context context, String formatterType) {
        saveString(context, "rv_events_formatter_type", formatterType);
    }

    public static String getDefaultRVEventsURL(Context context, String defaultValue) {
        return getString(context, "rv_events_url", defaultValue);
    }

    public static void saveDefaultRVEventsURL(Context context, String url) {
        saveString(context, "rv_events_url", url);
    }

    private static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    private static void saveString(Context context, String key, String value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getter called right afterwards sees the new value.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * @return the app's package and version, and the device's OS level and model.
     */
    public static JSONObject getGeneralProperties(Context context) {
        // Example result: packageName, appVersion as the manifest's versionName, osVersion as the
        // API level integer such as 33, and deviceModel as Build.MODEL.
        JSONObject properties = new JSONObject();
        try {
            properties.put("packageName", context.getPackageName());
            try {
                // A null versionName leaves appVersion out, because org.json removes a key that is
                // put with null.
                properties.put("appVersion", context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                // An unknown package still yields the key, with an empty string as its value.
                properties.put("appVersion", "");
            }
            properties.put("osVersion", Build.VERSION.SDK_INT);
            properties.put("deviceModel", Build.MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return properties;
    }
}
