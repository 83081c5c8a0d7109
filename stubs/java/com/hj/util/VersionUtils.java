/*
 * Stand-in for com.hj.util.VersionUtils (an outside utility library no registry serves): the app's version name
 * from the package manager.
 */
package com.hj.util;

public class VersionUtils {

    public static String getVersionName() {
        return AppUtils.getVersionName();
    }
}
