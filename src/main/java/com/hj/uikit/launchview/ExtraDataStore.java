/*
 * Stores string key–values for the kit in one private SharedPreferences file, read and written on
 * demand with no in-memory cache.
 */
package com.hj.uikit.launchview;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 额外数据的持久存储, kept in the kit's own SharedPreferences file so it outlives the view.
 */
class ExtraDataStore {
    private static final String PREFS_NAME = "hjview_flx_view_data";

    private static SharedPreferences prefs(Context context) {
        // Going through the application context keeps every caller on the same file and holds no
        // Activity.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, String value) {
        // apply() writes to disk in the background, and a following `get` already sees the new
        // value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String get(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
