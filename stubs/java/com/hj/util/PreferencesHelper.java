/*
 * Stand-in for com.hj.util.PreferencesHelper (an outside utility library no registry serves): a named
 * SharedPreferences file of the application context. getInstance(name) and getPreferences(name) are the same
 * factory; getInstance() is the app's default file (<package>_preferences). Writes are applied at once.
 */
package com.hj.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {

    private final SharedPreferences prefs;

    private PreferencesHelper(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static PreferencesHelper getInstance(String name) {
        return new PreferencesHelper(AppUtils.getContext().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public static PreferencesHelper getPreferences(String name) {
        return getInstance(name);
    }

    public static PreferencesHelper getInstance() {
        return getInstance(AppUtils.getContext().getPackageName() + "_preferences");
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void put(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public String get(String key, String def) {
        return prefs.getString(key, def);
    }

    public int get(String key, int def) {
        return prefs.getInt(key, def);
    }

    public long get(String key, long def) {
        return prefs.getLong(key, def);
    }

    public boolean get(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public float get(String key, float def) {
        return prefs.getFloat(key, def);
    }

    /** The stored text, or "" when there is none. */
    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
