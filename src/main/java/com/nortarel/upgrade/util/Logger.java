/*
 * Thin wrapper over android.util.Log with a fixed tag. Messages are dropped unless enabled is
 * true, which UpdateManager.init sets for debuggable builds, and empty messages are skipped.
 */
package com.nortarel.upgrade.util;

import android.text.TextUtils;
import android.util.Log;

public class Logger {
    private static String TAG = "UPGRADE2345";

    public static boolean enabled = false;

    public static void debug(String message) {
        if (enabled && !TextUtils.isEmpty(message)) {
            Log.d(TAG, message);
        }
    }

    public static void info(String message) {
        if (enabled && !TextUtils.isEmpty(message)) {
            Log.i(TAG, message);
        }
    }

    public static void warn(String message) {
        if (enabled && !TextUtils.isEmpty(message)) {
            Log.w(TAG, message);
        }
    }

}
