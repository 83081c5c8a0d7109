/*
 * WebView client that updates the hosting activity's loading, retry and title views from page
 * events, and answers some static asset requests from a local cache directory. onPageStarted
 * clears an error flag that the four-argument error callback sets, and onPageFinished reads it to
 * choose the title. A request is a candidate when its URL contains the static host marker and ends
 * in one of five file types. If a cached copy exists it is served from disk; otherwise a download
 * into the cache starts and the request goes to the network as usual, so the copy only serves
 * later loads.
 */
package com.selronia.jsinteract;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.hj.jsbridge.BridgeWebView;
import com.hj.jsbridge.BridgeWebViewClient;
import com.selronia.base.BaseWebActivity;
import com.selronia.common.config.StoragePaths;
import com.selronia.common.device.net.HttpHelper;
import com.lzy.okgo.callback.FileCallback;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

public class CacheWebViewClient extends BridgeWebViewClient {

    /**
     * Maps each cacheable extension to the MIME type reported for files served from disk. Its keys
     * are the only types the interceptor caches.
     */
    private static Map<String, String> mimeTypes = new HashMap<>();

    static {
        mimeTypes.put(".js", "application/x-javascript");
        mimeTypes.put(".css", "text/css");
        mimeTypes.put(".png", "image/png");
        mimeTypes.put(".jpg", "image/jpeg");
        mimeTypes.put(".gif", "image/gif");
    }

    /**
     * Activity whose views are updated. Every callback checks it for null, so the client also runs
     * without one.
     */
    BaseWebActivity webActivity;

    /**
     * Set by the four-argument error callback and cleared at each page start. onPageFinished uses
     * it to choose the title.
     */
    private boolean pageError;

    public CacheWebViewClient(BridgeWebView webView, BaseWebActivity webActivity) {
        super(webView);
        this.webActivity = webActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return super.shouldOverrideUrlLoading(view, request);
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Log.i("web_time:", "page-start:" + System.currentTimeMillis());
        pageError = false;
        if (webActivity != null) {
            webActivity.showLoading(View.VISIBLE);
            webActivity.setRetryVisibility(View.GONE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log.i("web_time:", url + "page-finish:" + System.currentTimeMillis());
        view.setVisibility(View.VISIBLE);
        if (webActivity != null) {
            if (pageError) {
                webActivity.setTitle("网页无法打开");
            } else {
                String pageTitle = view.getTitle();
                webActivity.setTitle(pageTitle);
            }
            webActivity.showLoading(View.GONE);
            // Runs after the loading view is hidden, on every finish, failed pages included.
            webActivity.markJsReady();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        pageError = true;
        if (webActivity != null) {
            webActivity.setRetryVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The client never proceeds past an SSL error; the load is cancelled.
        handler.cancel();
    }

    /**
     * 拦截，加载缓存数据
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (url.contains("static.example")) {
            String type = "";
            // the file's own extension, so that a .json file is no script
            String extension = "." + MimeTypeMap.getFileExtensionFromUrl(url);
            if (extension.equals(".js")) {
                type = ".js";
            } else if (extension.equals(".css")) {
                type = ".css";
            } else if (extension.equals(".png")) {
                type = ".png";
            } else if (extension.equals(".jpg")) {
                type = ".jpg";
            } else if (extension.equals(".gif")) {
                type = ".gif";
            }
            // An empty type means the extension was none of the five. For example, a URL with no
            // extension yields "." and is left to default loading.
            if (!TextUtils.isEmpty(type)) {
                try {
                    String dir = StoragePaths.webCacheDir;
                    String name = url.substring(url.lastIndexOf("/") + 1);
                    String fileStr = dir + File.separator + name;
                    File file = new File(fileStr);

                    // The stream is handed to the WebView, which reads the response body from it.
                    if (file.exists()) {
                        return new WebResourceResponse(mimeTypes.get(type), "utf-8",
                                new FileInputStream(file));
                    } else {
                        // The download runs asynchronously into the same directory and file name.
                        // This method then falls through to super, so the current load is not held
                        // up.
                        HttpHelper.postRequest(url).execute(new FileCallback(dir, name) {
                            @Override
                            public void onSuccess(File file) {
                                // the file is only stored for later requests
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached for non-matching URLs, uncached files and caught exceptions; the request then
        // gets default handling.
        return super.shouldInterceptRequest(view, url);
    }

    /**
     * This overload forwards the URL string, so both interception paths share the same caching
     * logic.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

        return shouldInterceptRequest(view, request.getUrl().toString());
    }

}
