/*
 * Shows a web page in a web-view screen that is opened through static starters, which pack the
 * url, category, productId, click event id, login and dialog flags and an optional navigation-bar
 * json into the Intent. onCreate unpacks those extras. If login is required and the user is logged
 * out, loading waits for a LoginStateListener that fires after LoginActivity succeeds, and
 * onActivityResult closes this screen if login is abandoned first. Each load can send a click
 * report, which noReport suppresses once. Back walks web history, then shows BackDetainDialog or
 * finishes. TCAgent page timing starts at the first title and restarts on each resume.
 */
package com.selronia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.hj.util.StringUtils;
import com.selronia.base.BaseWebActivity;
import com.selronia.common.config.ApiUrls;
import com.selronia.common.device.AnalyticsUtil;
import com.selronia.common.device.UserStore;
import com.selronia.common.device.net.HttpHelper;
import com.selronia.common.entity.EntityMarker;
import com.selronia.common.entity.User;
import com.selronia.common.ui.BackDetainDialog;
import com.selronia.common.ui.DownloadProductDialog;
import com.selronia.login.LoginActivity;
import com.selronia.login.LoginStateListener;
import com.selronia.login.LoginStateNotifier;
import com.selronia.main.MainActivity;
import com.lzy.okgo.callback.StringCallback;
import com.tendcloud.tenddata.TCAgent;

import org.greenrobot.eventbus.EventBus;

public class GeneralWebActivity extends BaseWebActivity {
    /**
     * Page address loaded in onCreate and by reloadPage; loadPageWithClickEvent replaces it.
     */
    private String url;
    private String category;
    private String json;
    private String productId;
    /**
     * Sent as the clickEvent header of the click report; comes from the Intent or is rebuilt in
     * loadPageWithClickEvent.
     */
    private String clickEventId;
    private boolean needBackDialog; //是否需要返回弹窗
    private boolean noReport; //是否不需要上报

    /**
     * Only a url is set, so category and productId are null, no clickEventId extra exists and
     * onCreate loads without reporting a click.
     */
    public static void start(Activity context, String url) {
        startWithJson(context, url, null);
    }

    public static void startWithJson(Activity context, String url, String json) {
        startWithJson(context, url, null, null, json);
    }

    /**
     * json is put only when non-null, so onCreate reads null and applies no bar config; the launch
     * uses request code 5008 for the caller's onActivityResult.
     */
    public static void startWithJson(Activity context, String url, String category, String productId, String json) {
        Intent it = new Intent(context, GeneralWebActivity.class);
        it.putExtra("url", url);
        it.putExtra("category", category);
        it.putExtra("productId", productId);
        if (null != json) {
            it.putExtra("json", json);
        }
        context.startActivityForResult(it, 5008);
    }

    /**
     *
     * @param context 上下文
     * @param url url
     * @param category 按钮位置
     * @param productId 产品
     * @param clickEvent 点击事件
     * @param needLogin 是否需要登录
     * @param needBackDialog 是否需要返回拦截弹窗
     * @param noReport 是否不需要上报
     * @param json 顶部配置信息
     */
    public static void startWithOptions(Activity context, String url, String category, String productId,
                                        String clickEvent, boolean needLogin, boolean needBackDialog, boolean noReport, String json) {
        // Unlike startWithJson this also carries clickEventId and the three flags, which onCreate
        // reads back with false as the default when absent.
        Intent intent = new Intent(context, GeneralWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("category", category);
        intent.putExtra("productId", productId);
        intent.putExtra("clickEventId", clickEvent);
        intent.putExtra("needLogin", needLogin);
        intent.putExtra("noReport", noReport);
        intent.putExtra("needBackDialog", needBackDialog);
        if (null != json) {
            intent.putExtra("json", json);
        }
        context.startActivityForResult(intent, 5008);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a null intent every field keeps its default and nothing loads.
        Intent it = this.getIntent();
        if (null != it) {
            this.url = it.getStringExtra("url");
            this.json = it.getStringExtra("json");
            this.category = it.getStringExtra("category");
            this.clickEventId = it.getStringExtra("clickEventId");
            this.productId = it.getStringExtra("productId");
            this.needBackDialog = it.getBooleanExtra("needBackDialog", false);
            this.noReport = it.getBooleanExtra("noReport", false);

            // 是否需要登录判断
            if (it.getBooleanExtra("needLogin", false) && !UserStore.isLoggedIn()) {
                // The bar stays hidden while login is pending; onLogin shows it again.
                hideNavBar();

                //登录后的回调
                loginCallback = new LoginStateListener() {
                    @Override
                    public void onLogin(User user) {
                        showNavBar();
                        loggedIn = true;
                        if (!TextUtils.isEmpty(json)) {
                            applyNavigationBar(json );
                        }
                        if (!TextUtils.isEmpty(url)) {
                            if(!TextUtils.isEmpty(clickEventId)){
                                reportClick();
                            }
                            loadUrl(url);
                        }
                        LoginStateNotifier.getInstance().removeListener(loginCallback);
                    }

                    @Override
                    public void onLogout() {

                    }
                };
                //添加到监听者队列中（登录页面登录成功后会通知回调，在onLogin中结束）
                LoginStateNotifier.getInstance().addListener(loginCallback);
                // The listener is registered before the login screen starts, so a login cannot
                // complete unheard; request code 100 is matched in onActivityResult.
                LoginActivity.start(GeneralWebActivity.this, 100);

            } else {
                // Logged in or no login needed: apply the bar json, report the click only when an
                // event id was supplied, then load.
                if (!TextUtils.isEmpty(json)) {
                    applyNavigationBar(json );
                }
                if (!TextUtils.isEmpty(url)) {
                    if (!TextUtils.isEmpty(clickEventId)) {
                        reportClick();
                    }
                    loadUrl(url);
                }
            }

        }
    }

    @Override
    protected void reloadPage() {
        // After the reload, web history is cleared 700 ms later on this thread's Handler, so back
        // leaves the page instead of returning to earlier entries; a null webView is skipped.
        if (!TextUtils.isEmpty(this.url)){
            super.loadUrl(this.url);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(null != webView)
                        webView.clearHistory();
                }
            }, 700);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the first start comes with the page's title (onTitleUpdate); each return starts it again
        if (!TextUtils.isEmpty(this.pageName)) {
            TCAgent.onPageStart(this, this.pageName);
        }
    }

    @Override
    protected void onPause() {
        // Ends the timing begun in onResume or onTitleUpdate; nothing is ended while pageName is
        // still empty, so starts and ends stay paired.
        super.onPause();
        if (!TextUtils.isEmpty(this.pageName)) {
            TCAgent.onPageEnd(this, this.pageName);
        }
    }
    //登录后是否完成
    private boolean loggedIn;
    /**
     * Kept as a field so onLogin and onActivityResult remove the same instance from
     * LoginStateNotifier.
     */
    private LoginStateListener loginCallback;


    /**
     * Empty until the first onTitleUpdate, then fixed for this activity.
     */
    private String pageName = "";

    /**
     * 加载页面的请求
     * @param url 地址
     * @param category 所属栏目
     * @param productId 产品
     * @param title 标题
     */
    public void loadPage(String url, String category, String productId, String title) {
        // Passes a null click event, so loadPageWithClickEvent derives one from the previous id.
        loadPageWithClickEvent(url, category, productId, title, null);
    }

    /**
     * 加载页面的请求
     * @param url 地址
     * @param category 所属栏目
     * @param productId 产品
     * @param title 标题
     * @param clickEvent 如无该参数，则动态生成
     */
    public void loadPageWithClickEvent(String url, String category, String productId, String title, String clickEvent) {
        // Overwrites state so reloadPage and reportClick use the new url and productId.
        this.productId = productId;
        this.url = url;
        titleText = title;
        // With no event given, a new id is assembled from parts of the current clickEventId plus
        // productId and category; if parsing throws (for example a null clickEventId), the trace
        // is printed and the default prefix chanpin0 with an empty middle is used.
        if (TextUtils.isEmpty(clickEvent) ) {
            String str = this.clickEventId;
            String clickstr = "";
            String catstr = "chanpin0";
            try {
                String[] split = str.split("", 2);
                if (split.length > 1) {
                    catstr = split[0];
                    clickstr = split[1];
                    clickstr = clickstr.substring(0, clickstr.indexOf(";"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.clickEventId = catstr + "" + clickstr + "" + productId + "" + category;
        } else {
            this.clickEventId = clickEvent;
        }


        // Here the report goes out whether or not an event id was given, subject only to noReport.
        reportClick();
        super.loadUrl(url);
        // Same delayed history clear as reloadPage, so back does not reach the previous page.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(null != webView)
                    webView.clearHistory();
            }
        }, 700);
    }

    /**
     * 右按钮点击事件:重启并刷新到指定TAB
     *
     * @param view
     */
    @Override
    protected void onRightButtonClick(View view) {

        // Set before finish so the overridden finish drops the exit animation.
        skipExitAnimation = true;
        if (webView != null && rightCallback != null) {
            finish();
            // A callback starting with topPreRecommend is announced on EventBus as an
            // EntityMarker; any other value is handed to MainActivity.start as its third argument.
            if (rightCallback.startsWith("topPreRecommend")) {
                EventBus.getDefault().post(new EntityMarker());
            } else {
                MainActivity.start(this, null, rightCallback);
            }
        } else {
            super.onRightButtonClick(view);
        }
    }

    /**
     * Sends a GET with user, phone, device and product fields and ignores the response. A set
     * noReport skips exactly one report and is then cleared, so the next load reports again.
     */
    private void reportClick() {
        if (noReport) {
            //不需要上报
            noReport = false;
            return;
        }
        HttpHelper.getRequest(ApiUrls.apiUrl("/product/click/report"))
                .headers("userId", UserStore.getUserId())
                .params("category",category,new boolean[0])
                .params("mobilePhone", UserStore.getAccountPhone(), new boolean[0])
                .params("productId",productId,new boolean[0])
                .headers("appVersionCode", String.valueOf(20201))
                .headers("clickEvent",clickEventId)
                .headers("idfa","")
                .headers("imei", HttpHelper.getDeviceId())
                .headers("projectSymbol", StringUtils.getString(R.string.tongji_project_name))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s) {
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 100:
                //登录页面点击了返回，回到当前页面时finish当前页面
                if (resultCode == Activity.RESULT_CANCELED && !loggedIn) {
                    // Drops the pending listener so a later login cannot call loadUrl on this
                    // finishing activity.
                    LoginStateNotifier.getInstance().removeListener(loginCallback);
                    GeneralWebActivity.this.finish();
                }
                break;
        }
    }

    @Override
    protected void onDownloadStarted() {
        super.onDownloadStarted();

        // Shown each time a download starts, using category as position, needBackDialog as its
        // load-products flag and the right title text when that view exists.
        DownloadProductDialog dialog = new DownloadProductDialog(this);
        dialog.setPosition(category);
        dialog.setLoadProducts(needBackDialog);
        if (rightTitleView != null) {
            dialog.setTipText(rightTitleView.getText().toString());
        }

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Only when the web view is missing or has no history does back leave the page; otherwise
        // super.onBackPressed handles it.
        if (webView == null || !webView.canGoBack()) {
            AnalyticsUtil.trackEvent(this, "");

            // The detain dialog appears only when requested and no download has started;
            // downloadStarted is inherited from the base class.
            if (needBackDialog && !downloadStarted) {
                BackDetainDialog backDetainDialog = new BackDetainDialog(this);
                backDetainDialog.setPosition(category);
                backDetainDialog.show();
            } else {
                this.finish();
            }

            return;
        }
        super.onBackPressed();
    }

    private boolean skipExitAnimation;
    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the zero transition replaces this close's exit animation.
        if (skipExitAnimation) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected boolean isProgressMode() {
        return true;
    }

    @Override
    public void onTitleUpdate(String title) {
        super.onTitleUpdate(title);

        // Only the first title names the page and starts timing. Example: title A starts A, a
        // later title B is ignored, and the next pause ends A.
        if (TextUtils.isEmpty(this.pageName)) {
            this.pageName = title;
            TCAgent.onPageStart(this, this.pageName);
        }
    }


}
