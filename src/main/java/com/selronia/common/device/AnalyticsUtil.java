/*
 * Event tracking and user-id reporting. Events are only written to logcat. The user id is added as
 * an OkGo common header, so it goes with later requests.
 */
package com.selronia.common.device;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpHeaders;

/**
 * @描述 统计：点击事件、用户标识
 */
public class AnalyticsUtil {
    private static final String TAG = "AnalyticsUtil";

    /* 记录一次点击事件（事件 id 为空时不记） */
    public static void trackEvent(Context context, String eventId) {
        if (context != null && !TextUtils.isEmpty(eventId)) {
            // Events are written to logcat with the calling context's class name.
            Log.i(TAG, "event " + eventId + " on " + context.getClass().getSimpleName());
        }
    }

    /* 用户标识随每个请求上报：公共请求头 userId 跟随当前登录的用户（退出后为空） */
    public static void setUserIdHeader() {
        HttpHeaders headers = new HttpHeaders();
        // The id is read when this runs, so it must be called again after login or logout to
        // update the header.
        headers.put("userId", UserStore.getUserId());
        OkGo.getInstance().addCommonHeaders(headers);
    }
}
