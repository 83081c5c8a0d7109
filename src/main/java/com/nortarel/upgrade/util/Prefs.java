/*
 * Static access to the app's default SharedPreferences, opened on first use with
 * UpdateManager.appContext, so any call before UpdateManager.init cannot open them. Each put or
 * remove changes one key and saves it straight away.
 */
package com.nortarel.upgrade.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.nortarel.upgrade.UpdateManager;

public class Prefs {

    private static SharedPreferences preferences;

    /**
     * The preferences are opened once and cached in the static field for every later call.
     */
    private static SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(UpdateManager.appContext);
        }
        return preferences;
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong(key, value).apply();
        editor.commit();
    }

    public static long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(key, value).apply();
        editor.commit();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(key, value).apply();
        editor.commit();
    }

    public static int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }



    /**
     * commit writes synchronously, so the key is gone from storage when this returns.
     */
    public static void remove(String key) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.remove(key);
        editor.commit();
    }

}
