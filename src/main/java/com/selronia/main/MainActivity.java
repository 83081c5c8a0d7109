/*
 * Main web screen that loads a tab of the web app and starts side services on creation. These are
 * a floating view in the bottom-right corner, a pop-up ad dialog, location updates and an update
 * check. Location results come back as broadcasts to a receiver registered here, which passes
 * non-empty city names to HttpHelper. Because start() uses clear-top and single-top flags, a later
 * start with another tab arrives through onNewIntent and loads that tab. EventBus refresh events
 * reload the page, and onDestroy unregisters the bus and receiver and stops location.
 */
package com.selronia.main;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.nortarel.upgrade.UpdateManager;
import com.selronia.base.BaseWebActivity;
import com.selronia.common.device.net.HttpHelper;
import com.selronia.common.entity.EntityMarker;
import com.selronia.common.location.LocationHelper;
import com.selronia.common.location.LocationReceiver;
import com.selronia.common.ui.PopupAdDialog;
import com.selronia.common.ui.SuspendView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页面（启动页）：显示网页应用的栏目页，并启动悬浮广告、每日弹窗广告、定位（城市写进请求头）和静默检查更新
 */
public class MainActivity extends BaseWebActivity {
    /* 网页应用的栏目页：TAB_URL + 栏目名 */
    private static final String TAB_URL = "https://static.app.example/web/dist/#/";
    /**
     * Request code matched in onRequestPermissionsResult to recognise the location prompt.
     */
    private static final int REQUEST_LOCATION = 1;

    /* 定位结果的广播带着城市，城市随请求头发给接口 */
    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An empty or missing city is ignored, so the last city set stays in use.
            String city = intent.getStringExtra("city");
            if (!TextUtils.isEmpty(city)) {
                HttpHelper.setCity(city);
            }
        }
    };

    public static void start(Context context) {
        start(context, null, null);
    }

    /**
     * 回到主页面（关掉它上面的页面）并打开栏目 tab
     *
     * @param extras 附加给主页面的参数，可为 null
     * @param tab    栏目名，null 为首页
     */
    public static void start(Context context, Bundle extras, String tab) {
        Intent intent = new Intent(context, MainActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // A null tab is stored as a null extra, which loadTab turns into the bare base URL, the
        // home tab.
        intent.putExtra("tab", tab);
        // With both flags, any activities above an existing instance are closed, and that instance
        // gets onNewIntent instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideNavBar();
        loadTab(getIntent());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM);
        // setMargins takes pixels, so the 24 and 160 offsets vary with screen density.
        params.setMargins(0, 0, 24, 160);
        addContentView(new SuspendView(this), params);
        PopupAdDialog popupAdDialog = new PopupAdDialog(this);
        popupAdDialog.setNeedLogin(true);
        popupAdDialog.setNeedBackDialog(true);
        popupAdDialog.loadPopup();

        // RECEIVER_NOT_EXPORTED, available from API 33, keeps broadcasts from other apps away from
        // this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(locationReceiver, new IntentFilter(LocationReceiver.locationAction),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(locationReceiver, new IntentFilter(LocationReceiver.locationAction));
        }
        // Only coarse permission is checked, though both are requested. If it is missing, location
        // starts later from onRequestPermissionsResult once the user grants it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            startLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }

        UpdateManager.checkUpdate(this, 3);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new tab rather than the one the activity
        // was launched with.
        setIntent(intent);
        loadTab(intent);
    }

    private void loadTab(Intent intent) {
        String tab = intent.getStringExtra("tab");
        // For example, tab "mine" loads TAB_URL followed by "mine", and a null tab loads TAB_URL
        // itself.
        loadUrl(TAB_URL + (tab == null ? "" : tab));
    }

    private void startLocation() {
        LocationHelper.getInstance().init(this);
        LocationHelper.getInstance().start(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, coarse location, decides; fine location may still have been
        // denied.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocation();
        }
    }

    /* 网页右按钮发来的"刷新推荐"事件：重新加载当前栏目 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(EntityMarker marker) {
        // The marker's content is not read; any such event reloads the page.
        reloadPage();
    }

    @Override
    protected void onDestroy() {
        // Both are undone here to match their registration in onCreate.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(locationReceiver);
        LocationHelper.getInstance().stop();
        super.onDestroy();
    }
}
