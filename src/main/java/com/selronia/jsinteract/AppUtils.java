/*
 * Static helpers that hand app-level actions to other components. They cover an update check,
 * reads of stored user data, an analytics event named by the given page, the version name, and
 * opening a feedback screen after setting it up.
 */
package com.selronia.jsinteract;

import android.content.Context;

import com.nortarel.upgrade.UpdateManager;
import com.welvalor.sdk.FeedbackManager;
import com.hj.util.StringUtils;
import com.hj.util.VersionUtils;
import com.selronia.R;
import com.selronia.common.device.AnalyticsUtil;
import com.selronia.common.device.LogUtils;
import com.selronia.common.device.UserStore;

public class AppUtils {

    public static void checkUpgrade(Context context) {
        UpdateManager.checkUpdateOnce(context);
    }

    /**
     * Returns the account phone kept in the user store. The context is not used.
     */
    public static String getAppInfo(Context context) {
        return UserStore.getAccountPhone();
    }

    public static void openPage(Context context, String page) {
        AnalyticsUtil.trackEvent(context, page);
    }

    public static String getVersionName() {
        return VersionUtils.getVersionName();
    }

    /**
     * Returns the stored user token; no device data is read here.
     */
    public static String getDeviceInfo() {
        return UserStore.getUserToken();
    }

    /**
     * The app key pair from string resources, the two hints and the theme are all set before the
     * screen is entered, so they apply to it. A failure to open the screen is only logged, not
     * rethrown.
     */
    public static void openFeedback(Context context) {
        FeedbackManager.provideAppKey(StringUtils.getString(R.string.feed_back_app_id), StringUtils.getString(R.string.feed_back_app_secret_key));
        FeedbackManager.provideContactHint("留下联系方式帮助更快联系到您");
        FeedbackManager.provideFeedbackContentHint("感谢您的留言！");

        FeedbackManager.provideFeedbackTheme(R.style.FeedbackBaseNormalTheme);// 设置主题
        try {
            FeedbackManager.enterFeedbackActivity(context, "", "");
        } catch (Exception e) {
            LogUtils.log(e.getMessage());
        }
    }
}
