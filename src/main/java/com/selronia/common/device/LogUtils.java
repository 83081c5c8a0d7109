/*
 * Debug logging under one fixed tag; String.valueOf turns a null message into "null".
 */
package com.selronia.common.device;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "selronia";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
