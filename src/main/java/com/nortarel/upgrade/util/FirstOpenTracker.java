/*
 * Records first-launch facts in Prefs when UpdateManager.init calls initFirstOpen: the first
 * launch ever, the current and previous versionCode, and a timestamp for the first launch of each
 * version. It reads UpdateManager.appContext, so it works only after init has set it.
 */
package com.nortarel.upgrade.util;

import android.content.Context;

import com.nortarel.upgrade.UpdateManager;

/**
 * 标记首次启动及每个版本的首次启动
 */
public class FirstOpenTracker {


    public static void initFirstOpen(Context context) {
        // The flag defaults to true, so on the very first launch it is cleared, the first-open
        // date is saved and the restore-state flag is set.
        if (isFirstOpenDefaultBrowser()) {
            markFirstOpenDefaultBrowser();
            Prefs.putBoolean("update2345_should_restore_state", true);
        }

        // 更新当前和上次的VersionCode
        updateVersionCodes();

        if (isFirstOpenForCurrentVersion()) {
            markFirstOpenForCurrentVersion();
        }
    }

    /**
     * On a first run this stores previous 0 and current 12, for example. An upgrade from 12 to 13
     * stores previous 12 and current 13. A run on an unchanged version leaves previous as it was.
     */
    private static void updateVersionCodes(){
        int oldVersionCode = Prefs.getInt("update2345_app_current_version_code", -1);
        if (oldVersionCode == -1) {
            Prefs.putInt("update2345_app_previous_version_code", 0);
        } else if (AppUtils.getVersionCode(UpdateManager.appContext) != oldVersionCode) {
            Prefs.putInt("update2345_app_previous_version_code", oldVersionCode);
        }
        Prefs.putInt("update2345_app_current_version_code", AppUtils.getVersionCode(UpdateManager.appContext));
    }

    public static boolean isFirstOpenDefaultBrowser() {
        return Prefs.getBoolean("update2345_first_open_default_browser_code60", true);
    }

    public static void markFirstOpenDefaultBrowser() {
        Prefs.putBoolean("update2345_first_open_default_browser_code60", false);
        saveFirstOpenDate();
    }

    private static void saveFirstOpenDate() {
        Prefs.putLong("update2345_first_open_app_date", System.currentTimeMillis());
    }

    public static boolean isFirstOpenForCurrentVersion() {
        // The key includes the version code, so each new versionCode reads true until it is
        // marked.
        return Prefs.getBoolean("update2345_first_open_default_browser_code" + AppUtils.getVersionCode(UpdateManager.appContext), true);
    }

    private static void markFirstOpenForCurrentVersion() {
        Prefs.putBoolean("update2345_first_open_default_browser_code" + AppUtils.getVersionCode(UpdateManager.appContext), false);
        saveUpdateTimestamp();
    }

    private static void saveUpdateTimestamp() {

        long updateTimestamp = System.currentTimeMillis();

        // The timestamp key also ends with the version code, so each version keeps its own
        // first-launch time.
        Prefs.putLong("update2345_first_open_default_browser_code60_since_update_timestamp" + AppUtils.getVersionCode(UpdateManager.appContext), updateTimestamp);
    }



}
