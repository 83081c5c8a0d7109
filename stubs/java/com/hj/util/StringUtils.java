/*
 * Stand-in for com.hj.util.StringUtils (an outside utility library no registry serves): string resources of
 * the application context.
 */
package com.hj.util;

public class StringUtils {

    public static String getString(int resId) {
        return AppUtils.getContext().getString(resId);
    }

    public static String getString(int resId, Object... args) {
        return AppUtils.getContext().getString(resId, args);
    }
}
