/*
 * Web container page built on BaseActivity. It sets up a BridgeWebView with JavaScript and DOM
 * storage, a caching WebViewClient, a progress callback and a download listener. It also registers
 * the native methods pages can call. The page can restyle the title bar through navigation-bar
 * JSON; a fixed `titleText` then overrides page titles. Loading is shown by a progress bar or the
 * base dialog, depending on isProgressMode. Back presses walk the web history before the page
 * closes.
 */
package com.selronia.base;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hj.jsbridge.BridgeCallback;
import com.hj.jsbridge.BridgeWebView;
import com.hj.util.StringUtils;
import com.selronia.R;
import com.selronia.common.device.GsonUtil;
import com.selronia.common.device.UserStore;
import com.selronia.common.device.net.HttpHelper;
import com.selronia.jsinteract.AppUtils;
import com.selronia.jsinteract.CacheWebViewClient;
import com.selronia.jsinteract.JsonUtils;
import com.selronia.jsinteract.MainThreadBridgeHandler;
import com.selronia.jsinteract.NativeHeader;
import com.selronia.jsinteract.NavigationBarEntity;
import com.selronia.jsinteract.NavigationBarItem;
import com.selronia.jsinteract.NavigationBarWrapper;

/**
 * 网页容器：标题栏（返回、标题、右按钮，可由网页的导航栏 JSON 设置）、BridgeWebView（带静态文件缓存）、
 * 进度条或加载框、重试页、下载，以及网页可调用的原生方法（JS 桥）
 */
public class BaseWebActivity extends BaseActivity {
    /**
     * Set in onCreate; every other method assumes onCreate has already run.
     */
    protected BridgeWebView webView;
    /* 固定标题（导航栏 JSON 或 loadPage 给出）；为空时显示网页自己的标题 */
    protected String titleText;
    /* 右按钮的回调（导航栏 JSON 的 right.callback） */
    protected String rightCallback;
    /**
     * Shown only when the navigation JSON gives right-side text.
     */
    protected TextView rightTitleView;
    /**
     * Set on the first download and never reset here; subclasses read it.
     */
    protected boolean downloadStarted;

    private View titleBar;
    private ImageView backView;
    private TextView titleView;
    private ProgressBar progressBar;
    private View retryView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        titleBar = findViewById(R.id.vg_title_bar);
        backView = findViewById(R.id.iv_title_back);
        titleView = findViewById(R.id.tv_title_text);
        rightTitleView = findViewById(R.id.tv_title_right);
        // Both the right button and the retry view go through this class's onClick.
        rightTitleView.setOnClickListener(this);
        progressBar = findViewById(R.id.pb_web_progress);
        retryView = findViewById(R.id.tv_web_retry);
        retryView.setOnClickListener(this);

        webView = findViewById(R.id.wv_web);
        WebSettings settings = webView.getSettings();
        // The JS bridge and handlers below rely on JavaScript being on.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // CacheWebViewClient gets this activity so it can call back into the loading, retry, title
        // and markJsReady methods below.
        webView.setWebViewClient(new CacheWebViewClient(webView, this));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress goes to the bar even when it is hidden, so it is current if progress
                // mode shows it.
                progressBar.setProgress(newProgress);
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                // Every download the page starts goes to the system DownloadManager; then the hook
                // records it.
                startDownload(url, mimetype);
                onDownloadStarted();
            }
        });
        // Handlers are registered once, after the WebView is set up.
        registerHandlers();
    }

    /* 网页可调用的原生方法：jsinteract.AppUtils 的每个方法、导航栏、原生请求头；应答都经 JsonUtils */
    private void registerHandlers() {
        // Each handler answers through the callback with a success envelope from JsonUtils, and
        // none of them report errors to the page.
        webView.registerHandler("checkUpgrade", new MainThreadBridgeHandler() {
            @Override
            protected void handleMessage(String data, BridgeCallback callback) {
                AppUtils.checkUpgrade(BaseWebActivity.this);
                // A null payload gives a success acknowledgement with no data.
                callback.onResult(JsonUtils.buildSuccessResponse(null));
            }
        });
        webView.registerHandler("getAppInfo", new MainThreadBridgeHandler() {
            @Override
            protected void handleMessage(String data, BridgeCallback callback) {
                callback.onResult(JsonUtils.buildSuccessResponse(AppUtils.getAppInfo(BaseWebActivity.this)));
            }
        });
        webView.registerHandler("openPage", new MainThreadBridgeHandler() {
            @Override
            protected void handleMessage(String data, BridgeCallback callback) {
                // The target page comes from the message's "page" field, with "" passed as the
                // fallback.
                AppUtils.openPage(BaseWebActivity.this, (String) JsonUtils.optJsonValue(data, "page", ""));
                callback.onResult(JsonUtils.buildSuccessResponse(null));
            }
        });
        webView.registerHandler("getVersionName", new MainThreadBridgeHandler() {
            @Override
            protected void handleMessage(String data, BridgeCallback callback) {
                callback.onResult(JsonUtils.buildSuccessResponse(AppUtils.getVersionName()));
            }
        });
        webView.registerHandler("getDeviceInfo", new MainThreadBridgeHandler() {
            @Override
            protected void handleMessage(String data, BridgeCallback callback) {
                callback.onResult(JsonUtils.buildSuccessResponse(AppUtils.getDeviceInfo()));
            }
        });
        webView.registerHandler("openFeedback", new MainThreadBridgeHandler() {
            @Override
            protected void handleMessage(String data, BridgeCallback callback) {
                AppUtils.openFeedback(BaseWebActivity.this);
                callback.onResult(JsonUtils.buildSuccessResponse(null));
            }
        });
        webView.registerHandler("setNavigationBar", new MainThreadBridgeHandler() {
            @Override
            protected void handleMessage(String data, BridgeCallback callback) {
                // The same JSON path a subclass can call directly; bad JSON still gets a success
                // reply.
                applyNavigationBar(data);
                callback.onResult(JsonUtils.buildSuccessResponse(null));
            }
        });
        webView.registerHandler("getNativeHeader", new MainThreadBridgeHandler() {
            @Override
            protected void handleMessage(String data, BridgeCallback callback) {
                // The header is rebuilt per call, so a token or user change shows up on the next
                // request.
                callback.onResult(JsonUtils.buildSuccessResponse(buildNativeHeader()));
            }
        });
    }

    /* 原生请求头：与 HttpHelper 发给接口的公共请求头取值相同 */
    private NativeHeader buildNativeHeader() {
        // Positional arguments must match NativeHeader's constructor order; the two literal values
        // are sent as written.
        return new NativeHeader(HttpHelper.getUserAgent(), HttpHelper.getChannel(), HttpHelper.getCity(),
                HttpHelper.getDeviceNo(), HttpHelper.getOs(), HttpHelper.getPackageName(),
                HttpHelper.getTerminalId(), HttpHelper.getToken(), HttpHelper.getVersion(),
                HttpHelper.getProductHidden(), "", HttpHelper.getDeviceId(), String.valueOf(20201),
                StringUtils.getString(R.string.tongji_project_name), UserStore.getUserId());
    }

    public void loadUrl(String url) {
        // A fixed title is reapplied before each load, so the page's own title cannot show first.
        if (!TextUtils.isEmpty(titleText)) {
            setTitleText(titleText);
        }
        webView.loadUrl(url);
    }

    protected void reloadPage() {
        webView.reload();
    }

    public void hideNavBar() {
        // Hiding the bar keeps its settings, and showNavBar brings them back unchanged.
        titleBar.setVisibility(View.GONE);
    }

    public void showNavBar() {
        titleBar.setVisibility(View.VISIBLE);
    }

    /**
     * 按导航栏 JSON（NavigationBarWrapper：{"nav":{"hide","backKeyHide","bgColor","left","title","right"}}）
     * 设置标题栏；JSON 无法解析时不变，颜色无法解析时保留原色
     */
    public void applyNavigationBar(String json) {
        NavigationBarEntity nav;
        try {
            // Gson returns null for null or empty JSON, and malformed JSON throws; either way nav
            // is null and nothing changes.
            NavigationBarWrapper wrapper = GsonUtil.getGson().fromJson(json, NavigationBarWrapper.class);
            nav = wrapper == null ? null : wrapper.getNav();
        } catch (Exception e) {
            nav = null;
        }
        if (nav == null) {
            return;
        }
        // A hidden bar skips every other field in the JSON.
        if (nav.isHide()) {
            hideNavBar();
            return;
        }
        // Any visible nav JSON shows the bar again after an earlier hide.
        showNavBar();
        Integer bgColor = parseColor(nav.getBgColor());
        if (bgColor != null) {
            titleBar.setBackgroundColor(bgColor);
        }
        // The back icon shows unless backKeyHide is set, so omitting the field brings it back.
        backView.setVisibility(nav.isBackKeyHide() ? View.GONE : View.VISIBLE);
        NavigationBarItem left = nav.getLeft();
        // Only the left item's colour is used; it tints the back icon with SRC_IN, keeping the
        // icon's shape.
        Integer leftColor = left == null ? null : parseColor(left.getTextColor());
        if (leftColor != null) {
            backView.setColorFilter(leftColor, PorterDuff.Mode.SRC_IN);
        }
        NavigationBarItem title = nav.getTitle();
        if (title != null) {
            // A non-empty title also becomes the fixed titleText, so later page titles from
            // onTitleUpdate are ignored until a new one is set.
            if (!TextUtils.isEmpty(title.getText())) {
                titleText = title.getText();
                setTitleText(titleText);
            }
            Integer titleColor = parseColor(title.getTextColor());
            if (titleColor != null) {
                titleView.setTextColor(titleColor);
            }
        }
        NavigationBarItem right = nav.getRight();
        // No right text hides the button and clears the callback, so a stale callback cannot
        // outlive its button.
        if (right == null || TextUtils.isEmpty(right.getText())) {
            rightTitleView.setVisibility(View.GONE);
            rightCallback = null;
        } else {
            rightTitleView.setVisibility(View.VISIBLE);
            rightTitleView.setText(right.getText());
            Integer rightColor = parseColor(right.getTextColor());
            if (rightColor != null) {
                rightTitleView.setTextColor(rightColor);
            }
            // The callback is stored as given, and onRightButtonClick subclasses decide how to use
            // it.
            rightCallback = right.getCallback();
        }
    }

    private static Integer parseColor(String color) {
        // Empty input means no colour; a colour Color.parseColor rejects also returns null, so
        // callers keep the current colour. "#FF0000" gives 0xFFFF0000.
        if (TextUtils.isEmpty(color)) {
            return null;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /* 网页标题（CacheWebViewClient 在页面加载完时给出） */
    public void setTitle(String title) {
        // The page title goes through onTitleUpdate, so a fixed title still wins.
        onTitleUpdate(title);
    }

    public void onTitleUpdate(String title) {
        // With titleText "Help" and page title "Doc", "Help" shows; with no titleText, "Doc"
        // shows.
        setTitleText(TextUtils.isEmpty(titleText) ? title : titleText);
    }

    public void showLoading(int visibility) {
        // isProgressMode is false here, so the base loading dialog is used unless a subclass opts
        // into the bar.
        if (isProgressMode()) {
            progressBar.setVisibility(visibility);
        } else if (visibility == View.VISIBLE) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    /* true：用标题栏下的进度条显示加载；false：用加载框 */
    protected boolean isProgressMode() {
        return false;
    }

    /**
     * Hidden again by the retry click itself before reloading.
     */
    public void setRetryVisibility(int visibility) {
        retryView.setVisibility(visibility);
    }

    /* 页面加载完，网页里的 JSBridge 已可用 */
    public void markJsReady() {
    }

    @Override
    public void onClick(View v) {
        // super handles the back button id; this adds the right button and the retry view.
        super.onClick(v);
        if (v.getId() == R.id.tv_title_right) {
            onRightButtonClick(v);
        } else if (v.getId() == R.id.tv_web_retry) {
            // The retry view is hidden first so the reload shows the page or loading state instead
            // of the old error.
            setRetryVisibility(View.GONE);
            reloadPage();
        }
    }

    /* 右按钮点击，由子类处理 */
    protected void onRightButtonClick(View view) {
    }

    @Override
    protected void onTitleBackClick(View view) {
        // The title back arrow follows the same path as the system back key, walking web history
        // first.
        onBackPressed();
    }

    private void startDownload(String url, String mimeType) {
        // The request sets only the MIME type and notification, leaving file naming and location
        // to DownloadManager's defaults.
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimeType);
        // The notification stays visible while downloading and after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        manager.enqueue(request);
    }

    protected void onDownloadStarted() {
        downloadStarted = true;
    }

    @Override
    public void onBackPressed() {
        // After pages A then B, back returns to A; only with no history left does the activity
        // close.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown.
        webView.destroy();
        super.onDestroy();
    }
}
