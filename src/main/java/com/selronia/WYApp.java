/*
 * Sets up the app's libraries once at process start and tracks activities. attachBaseContext
 * stores the instance and base context before onCreate, so getInstance and getAppContext already
 * work there. onCreate then sets UI defaults, lifecycle callbacks, HttpHelper, Bugly, statistics,
 * TalkingData, push and the update manager in that order. The lifecycle callbacks keep a list of
 * created activities and a started count, which they use to tell a BaseActivity when the whole app
 * goes to background or returns to foreground.
 */
package com.selronia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.nortarel.upgrade.UpdateManager;
import com.hj.push.PushInitializer;
import com.hj.push.PushListener;
import com.hj.push.PushMessage;
import com.hj.uikit.dialog.DialogDefaults;
import com.hj.uikit.pickerview.PickerViewConfig;
import com.hj.util.AppUtils;
import com.hj.util.StringUtils;
import com.selronia.base.BaseActivity;
import com.selronia.common.device.AnalyticsUtil;
import com.selronia.common.device.ChannelUtils;
import com.selronia.common.device.net.HttpHelper;
import com.statistic2345.log.Statistics;
import com.tencent.bugly.Bugly;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class WYApp extends Application {

    private static WYApp instance;
    private static Context appContext;
    /**
     * Added to on each activity creation and removed from on destruction by the lifecycle
     * callbacks; public and mutable.
     */
    public static List<Activity> activities = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        WYApp.appContext = base;
        instance = this;
    }

    public static WYApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {return appContext;}

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.init(this);

        //设置默认对话框主题色
        DialogDefaults.setDefaultColor(R.color.colorPrimary);
        //设置时间选择器的色值
        int ereaseColor = 0xFF518EFF;
        int checkColor = 0xFF518EFF;
        int textColor = 0xFF666666;
        PickerViewConfig.setStyle(true, 2f, ereaseColor, checkColor, textColor);
        //应用层级回调
        registerActivityCallbacks();
        //初始化网络请求
        HttpHelper.init(this);

        //初始化Bugly
        initBugly();
        //初始化统计
        initStatistics();
        // 设置是否开启日志记录
        TCAgent.LOG_ON = false;
        // 初始化TalkingData SDK
        TCAgent.init(WYApp.this);
        // 关闭错误上报
        TCAgent.setReportUncaughtExceptions(false);
        //用户标识统计
        AnalyticsUtil.setUserIdHeader();

        //初始化推送
        initPush();

        // Runs last, keyed by the channel from ChannelUtils.
        UpdateManager.initWithAppKey(this, ChannelUtils.getAppChannel());
    }

    // 初始化推送
    private void initPush(){
        // Push starts with the stored base context; the listener only logs token, alias and
        // message arrival, and ignores the other events.
        PushInitializer.initPush(getAppContext(), null, null);
        PushInitializer.setListener(new PushListener() {
            @Override
            public void onTokenReceived(String token, int pushWay) {
                Log.i("push", "getTokenSuccess >>> alias:" + token + "; pushType:" + pushWay);
            }

            @Override
            public void onTopicSubscribed(String topic, int pushWay) {

            }

            @Override
            public void onTopicUnsubscribed(String topic, int pushWay) {

            }

            @Override
            public void onAliasSet(String alias, int pushWay) {
                Log.i("push", "setAliasSuccess >>> alias:" + alias + "; pushType:" + pushWay);
            }

            @Override
            public void onAliasUnset(String alias, int pushWay) {

            }

            @Override
            public void onMessageArrived(PushMessage pushMessage) {
                Log.i("push", "setAliasSuccess >>> alias:" + pushMessage);
            }

            @Override
            public void onMessageClicked(PushMessage pushMessage) {

            }

        });
    }




    private void initBugly() {
        Bugly.setAppChannel(getApplicationContext(), StringUtils.getString(R.string.app_channel));
        Bugly.init(getApplicationContext(), "", false);
    }

    private void initStatistics() {
        Statistics.setUmengChannel(getApplicationContext(), StringUtils.getString(R.string.app_channel));
        Statistics.init(getApplicationContext());
    }

    /**
     * 注册应用层级回调
     */
    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // A start that finds the count at 0 after a pause is a return to the foreground,
                // and only a BaseActivity is told. Example: A stops (count 1 to 0, background);
                // later B starts with count 0 and paused true, so B.onAppForeground runs and the
                // count becomes 1.
                if (paused && activeCount == 0) {
                    //应用从后台返回前台
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity)activity).onAppForeground();
                    }
                }
                activeCount++;

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {
                paused = true;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Moving between activities fires nothing: the new one starts (count 2) before the
                // old one stops (count 1), so 0 is reached only when none is visible.
                activeCount--;
                if (paused && activeCount == 0) {
                    //应用从前台返回后台
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity)activity).onAppBackground();
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    private int activeCount = 0;
    /**
     * Set by any pause and cleared only by clearPaused; before the first pause neither transition
     * fires, so the first launch is not reported as a return.
     */
    private boolean paused = false;

    public void clearPaused() {
        paused = false;
    }

}
