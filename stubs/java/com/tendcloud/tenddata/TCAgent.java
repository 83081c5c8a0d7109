/*
 * Stand-in for com.tendcloud.tenddata.TCAgent (the TalkingData analytics SDK, not served by a registry).
 * Page calls are timed (start/end pairs by page name) and, when LOG_ON, logged under the tag "TCAgent";
 * setReportUncaughtExceptions(true) logs uncaught exceptions before passing them on.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TCAgent {

    private static final String TAG = "TCAgent";
    public static boolean LOG_ON = true;
    private static final Map<String, Long> pageStarts = new HashMap<>();
    private static Thread.UncaughtExceptionHandler previous;
    private static boolean reportCrashes;

    public static void init(Context context) {
        log("init " + context.getPackageName());
    }

    public static synchronized void setReportUncaughtExceptions(boolean report) {
        reportCrashes = report;
        if (report && previous == null) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    if (reportCrashes) Log.e(TAG, "uncaught in " + t.getName(), e);
                    if (previous != null) previous.uncaughtException(t, e);
                }
            });
        }
    }

    public static synchronized void onPageStart(Context context, String pageName) {
        pageStarts.put(pageName, SystemClock.elapsedRealtime());
        log("page start " + pageName);
    }

    public static synchronized void onPageEnd(Context context, String pageName) {
        Long start = pageStarts.remove(pageName);
        log("page end " + pageName + (start == null ? "" : " after " + (SystemClock.elapsedRealtime() - start) + " ms"));
    }

    private static void log(String text) {
        if (LOG_ON) Log.i(TAG, text);
    }
}
