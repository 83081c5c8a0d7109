package com.welvalor.sdk;

import android.text.TextUtils;

/**
 * What the host app hands the SDK: app key, hints and theme (through FeedbackManager) and the
 * optional contact numbers shown on the feedback screen.
 */
public class FeedbackConfig {

    private static final FeedbackConfig instance = new FeedbackConfig();

    private String appId;
    private String secretKey;
    private String contentHint;
    private String contactHint;
    private int themeId = R.style.FeedbackBaseNormalTheme;
    private final int minContentLength = 10;
    private String qqNumber;
    private String wechatNumber;
    private String otherContact;
    private final boolean statusBarFit = false;

    public static FeedbackConfig getInstance() {
        return instance;
    }

    /** Requests are only sent once an app id and its secret key are known. */
    public boolean isEnabled() {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(secretKey);
    }

    public String getAppId() {
        return appId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setAppKey(String appId, String secretKey) {
        this.appId = appId;
        this.secretKey = secretKey;
    }

    public String getContentHint() {
        return contentHint;
    }

    public void setContentHint(String contentHint) {
        this.contentHint = contentHint;
    }

    public String getContactHint() {
        return contactHint;
    }

    public void setContactHint(String contactHint) {
        this.contactHint = contactHint;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public int getMinContentLength() {
        return minContentLength;
    }

    public String getQqNumber() {
        return qqNumber;
    }

    public String getWechatNumber() {
        return wechatNumber;
    }

    public String getOtherContact() {
        return otherContact;
    }

    public void setContacts(String qqNumber, String wechatNumber, String otherContact) {
        this.qqNumber = qqNumber;
        this.wechatNumber = wechatNumber;
        this.otherContact = otherContact;
    }

    /** Whether the screens draw under a transparent status bar and pad their title bar. */
    public boolean isStatusBarFit() {
        return statusBarFit;
    }
}
