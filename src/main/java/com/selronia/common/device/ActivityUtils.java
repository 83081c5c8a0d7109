/*
 * Window and context helpers for dialogs. One stretches a dialog window full-screen with a
 * transparent background. The other unwraps a Context to find the Activity it belongs to.
 */
package com.selronia.common.device;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

/**
 * @描述 页面与窗口工具类
 */
public class ActivityUtils {

    /* 对话框铺满屏幕，背景透明（内容自带蒙层） */
    public static void setupWindow(Window window) {
        if (window == null) {
            return;
        }
        // Clearing the default background removes the frame and padding, so the content's own
        // backdrop fills the screen.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Sizing is set after the background so the MATCH_PARENT size is what applies.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /* 取 context 所属的 Activity（对话框、视图的 context 可能包了几层），没有时返回 null */
    public static Activity getActivity(Context context) {
        // Activity is itself a ContextWrapper, so it is checked inside the loop; a
        // ContextThemeWrapper around an Activity unwraps once. The application context ends at a
        // base that is not a wrapper and yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
