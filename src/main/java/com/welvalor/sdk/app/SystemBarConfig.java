/*
 * Reads the display and the framework's dimension and bool resources once, in the constructor, and
 * keeps them for the getters. It stores the status bar height, the navigation bar's height and
 * width, whether a navigation bar exists, the orientation and the smallest screen width in dp. All
 * sizes are in pixels, and a resource the platform lacks yields 0.
 */
package com.welvalor.sdk.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

/**
 * Sizes of the system bars of the activity's window, for the tinted views SystemBarTinter adds.
 */
class SystemBarConfig {

    private final int statusBarHeight;
    private final int navigationBarHeight;
    private final int navigationBarWidth;
    private final boolean hasNavigationBar;
    private final boolean inPortrait;
    private final float smallestWidthDp;

    SystemBarConfig(Activity activity, boolean translucentStatusBar, boolean translucentNavBar) {
        Resources res = activity.getResources();
        inPortrait = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics reports the full display size, including the area the system bars cover.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // The smaller side in dp, whatever the orientation: a 1080×1920 px screen at density 3
        // gives min(360, 640) = 360.
        smallestWidthDp = Math.min(metrics.widthPixels / metrics.density, metrics.heightPixels / metrics.density);
        statusBarHeight = dimension(res, "status_bar_height");
        hasNavigationBar = hasNavBar(activity, res);
        // Landscape has its own height resource. The value is 0 without a navigation bar, so
        // callers can add it without checking.
        navigationBarHeight = hasNavigationBar
                ? dimension(res, inPortrait ? "navigation_bar_height" : "navigation_bar_height_landscape") : 0;
        navigationBarWidth = hasNavigationBar ? dimension(res, "navigation_bar_width") : 0;
    }

    private static int dimension(Resources res, String name) {
        // getIdentifier returns 0 for a missing resource, which this method turns into a size of
        // 0.
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** The framework's config_showNavigationBar, overridden by the qemu.hw.mainkeys property. */
    private static boolean hasNavBar(Activity activity, Resources res) {
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // Without the framework flag, a device with a hardware menu key is taken to have no
        // on-screen bar.
        if (id == 0) {
            return !ViewConfiguration.get(activity).hasPermanentMenuKey();
        }
        boolean show = res.getBoolean(id);
        // A property value of "1" forces no bar and "0" forces a bar; any other value keeps the
        // resource's value.
        if ("1".equals(SystemBarTinter.mainKeysProperty)) {
            show = false;
        } else if ("0".equals(SystemBarTinter.mainKeysProperty)) {
            show = true;
        }
        return show;
    }

    boolean hasNavigationBar() {
        return hasNavigationBar;
    }

    /** The navigation bar sits at the bottom on tablets and in portrait, else at the right. */
    boolean isNavigationAtBottom() {
        // A phone at 360 dp in landscape gets false (bar at the right), while a 600 dp or wider
        // screen gets true in either orientation.
        return smallestWidthDp >= 600 || inPortrait;
    }

    int getNavigationBarHeight() {
        return navigationBarHeight;
    }

    int getNavigationBarWidth() {
        return navigationBarWidth;
    }

    int getStatusBarHeight() {
        return statusBarHeight;
    }
}
