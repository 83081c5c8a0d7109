/*
 * Stand-in for com.hj.jsbridge.BridgeWebViewClient (an outside JS-bridge library no registry serves).
 * A WebViewClient that turns the page's bridge URLs (jsbridge://call/<handler>?data=...&callbackId=...,
 * see BridgeWebView) into handler calls and leaves every other URL to the WebView. When a page finishes
 * loading it defines window.JSBridge in it (unless the page has one): call(handler, data, cb) and _callback.
 */
package com.hj.jsbridge;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {

    private static final String SCHEME = "jsbridge";

    static final String BOOTSTRAP = "(function(){if(window.JSBridge)return;var n=0,cbs={};"
            + "window.JSBridge={call:function(h,d,cb){var id='cb'+(++n);if(cb)cbs[id]=cb;"
            + "window.location.href='jsbridge://call/'+encodeURIComponent(h)"
            + "+'?data='+encodeURIComponent(d==null?'':d)+'&callbackId='+id;},"
            + "_callback:function(id,d){var cb=cbs[id];delete cbs[id];if(cb)cb(d);}};})();";

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith(SCHEME + "://")) {
            Uri uri = Uri.parse(url);
            if ("call".equals(uri.getHost())) {
                String handler = uri.getLastPathSegment();
                webView.handleCall(handler, uri.getQueryParameter("data"), uri.getQueryParameter("callbackId"));
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        view.evaluateJavascript(BOOTSTRAP, null);
    }
}
