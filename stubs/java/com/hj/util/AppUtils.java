/*
 * Stand-in for com.hj.util.AppUtils (an outside utility library no registry serves): holds the application
 * context that the other com.hj.util classes use, and answers package name and version name.
 */
package com.hj.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtils {

    private static Context context;

    public static void init(Application app) {
        context = app.getApplicationContext();
    }

    /** The context given to init. */
    static Context getContext() {
        if (context == null) throw new IllegalStateException("AppUtils.init(Application) was not called");
        return context;
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    static PackageInfo packageInfo() {
        Context ctx = getContext();
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
