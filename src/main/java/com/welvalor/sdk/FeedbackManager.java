package com.welvalor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welvalor.sdk.activity.FeedbackMainActivity;

/**
 * Entry point of the feedback SDK: the host app provides its key, hints and theme, then opens the
 * feedback screen.
 */
public class FeedbackManager {

    public static void provideAppKey(String appId, String secretKey) {
        FeedbackConfig.getInstance().setAppKey(appId, secretKey);
    }

    public static void provideContactHint(String hint) {
        FeedbackConfig.getInstance().setContactHint(hint);
    }

    public static void provideFeedbackContentHint(String hint) {
        FeedbackConfig.getInstance().setContentHint(hint);
    }

    /** The theme must set the attr feedbackContentLeftNumberColor. */
    public static void provideFeedbackTheme(int styleRes) {
        FeedbackConfig.getInstance().setThemeId(styleRes);
    }

    /** Opens the feedback screen; from and memo travel with every feedback submitted there. */
    public static void enterFeedbackActivity(Context context, String from, String memo) {
        Intent intent = new Intent(context, FeedbackMainActivity.class);
        intent.putExtra("extra_from", from);
        intent.putExtra("extra_memo", memo);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
