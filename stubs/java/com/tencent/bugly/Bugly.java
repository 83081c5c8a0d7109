/*
 * Stand-in for com.tencent.bugly.Bugly (the Bugly crash-report SDK). The served com.tencent.bugly:crashreport_upgrade:1.4.2
 * cannot be loaded on a JVM (its classes are version 51 without stack map frames: VerifyError), so this plain
 * stand-in takes its place. init() remembers the app id and channel and reports uncaught exceptions to the log
 * (tag "Bugly", with app id and channel) before passing them on to the handler that was installed before.
 */
package com.tencent.bugly;

import android.content.Context;
import android.util.Log;

public class Bugly {

    private static final String TAG = "Bugly";
    private static String channel;
    private static String appId;
    private static boolean debug;
    private static boolean installed;

    public static synchronized void setAppChannel(Context context, String appChannel) {
        channel = appChannel;
    }

    public static synchronized void init(Context context, String id, boolean isDebug) {
        appId = id;
        debug = isDebug;
        if (debug) Log.d(TAG, "init appId=" + appId + " channel=" + channel);
        if (installed) return;
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Log.e(TAG, "crash in " + t.getName() + " (appId=" + appId + ", channel=" + channel + ")", e);
                if (previous != null) previous.uncaughtException(t, e);
            }
        });
    }
}
