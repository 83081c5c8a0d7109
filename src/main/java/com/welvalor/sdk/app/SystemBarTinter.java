/*
 * Adds overlay views for the status and navigation bars on KitKat and later. The constructor reads
 * the activity's theme attributes and window flags to decide which bars are translucent, then
 * builds a SystemBarConfig for sizes and placement. It adds a hidden view into the decor view for
 * each translucent bar. setStatusBarShown and setStatusBarColor then act only on the status bar
 * view, and only when that bar was found translucent.
 */
package com.welvalor.sdk.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class SystemBarTinter
{

    /**
     * Set once per process by the static block; it stays null below KitKat or when the reflective
     * lookup fails.
     */
    static String mainKeysProperty;
    private final SystemBarConfig config;
    private boolean navBarTranslucent;
    private View navBarView;
    private boolean statusBarShown;
    private boolean statusBarTranslucent;
    private View statusBarView;

    // Reads the hidden system property that tells whether hardware navigation keys are present
    static 
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            try
            {
                Method method = Class.forName("android.os.SystemProperties").getDeclaredMethod("get", new Class[] {
                    String.class
                });
                method.setAccessible(true);
                mainKeysProperty = (String)method.invoke(null, new Object[] {
                    "qemu.hw.mainkeys"
                });
            }
            catch (Throwable throwable)
            {
                // Catching Throwable keeps any reflection or linkage error from failing class
                // initialization.
                mainKeysProperty = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public SystemBarTinter(Activity activity)
    {
        // Below KitKat both translucency flags stay false, so no overlay views are added.
        navBarTranslucent = false;
        Window window = activity.getWindow();
        ViewGroup viewgroup = (ViewGroup)window.getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            TypedArray typedarray;
            boolean translucentStatus;
            boolean translucentNavigation;
            typedarray = activity.obtainStyledAttributes(new int[] {
                android.R.attr.windowTranslucentStatus, android.R.attr.windowTranslucentNavigation
            });
            try
            {
                translucentStatus = typedarray.getBoolean(0, false);
                translucentNavigation = typedarray.getBoolean(1, false);
            }
            finally {
                // Recycled in finally, so the typed array is released even if reading throws.
                typedarray.recycle();
            }
            statusBarTranslucent = translucentStatus;
            navBarTranslucent = translucentNavigation;
            WindowManager.LayoutParams layoutparams = window.getAttributes();
            // A bar counts as translucent if either the theme or the current window flags ask for
            // it.
            if((layoutparams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0)
                statusBarTranslucent = true;
            if((layoutparams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0)
                navBarTranslucent = true;
        }
        config = new SystemBarConfig(activity, statusBarTranslucent, navBarTranslucent);
        // This is cleared before the views are added, because addStatusBarView reads
        // navBarTranslucent to pick its right margin.
        if (!config.hasNavigationBar())
        {
            navBarTranslucent = false;
        }
        if (statusBarTranslucent)
        {
            addStatusBarView(activity, viewgroup);
        }
        if (navBarTranslucent)
        {
            addNavBarView(activity, viewgroup);
        }
    }

    private void addNavBarView(Context context, ViewGroup viewgroup)
    {
        if (context == null || viewgroup == null)
        {
            return;
        }
        navBarView = new View(context);
        // At the bottom, the view spans the full width at the bar's height. Otherwise it is a
        // full-height strip of the bar's width on the right edge.
        if (config.isNavigationAtBottom())
        {
            android.widget.FrameLayout.LayoutParams layoutparams = new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, config.getNavigationBarHeight());
            layoutparams.gravity = Gravity.BOTTOM;
            navBarView.setLayoutParams(layoutparams);
        } else
        {
            android.widget.FrameLayout.LayoutParams layoutparams = new android.widget.FrameLayout.LayoutParams(config.getNavigationBarWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
            layoutparams.gravity = Gravity.RIGHT;
            navBarView.setLayoutParams(layoutparams);
        }
        navBarView.setBackgroundColor(0x99000000);
        navBarView.setVisibility(View.GONE);
        // Added as the last child, so it is drawn above the decor view's existing content.
        viewgroup.addView(navBarView);
    }

    private void addStatusBarView(Context context, ViewGroup viewgroup)
    {
        if (context == null || viewgroup == null)
        {
            return;
        }
        statusBarView = new View(context);
        android.widget.FrameLayout.LayoutParams layoutparams = new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, config.getStatusBarHeight());
        layoutparams.gravity = Gravity.TOP;
        // With a translucent navigation bar on the right, the status strip stops short by that
        // bar's width so the two overlays do not overlap.
        if (navBarTranslucent && !config.isNavigationAtBottom())
        {
            layoutparams.rightMargin = config.getNavigationBarWidth();
        }
        statusBarView.setLayoutParams(layoutparams);
        statusBarView.setBackgroundColor(0x99000000);
        // Stays hidden until setStatusBarShown(true) is called.
        statusBarView.setVisibility(View.GONE);
        viewgroup.addView(statusBarView);
    }

    public void setStatusBarColor(int color)
    {
        // Both setters check statusBarTranslucent, the same flag under which the constructor
        // created statusBarView.
        if (statusBarTranslucent)
        {
            statusBarView.setBackgroundColor(color);
        }
    }

    public void setStatusBarShown(boolean shown)
    {
        statusBarShown = shown;
        if (statusBarTranslucent)
        {
            View view = statusBarView;
            int visibility;
            if (!shown)
                visibility = View.GONE;
            else
                visibility = View.VISIBLE;
            view.setVisibility(visibility);
        }
    }
}
