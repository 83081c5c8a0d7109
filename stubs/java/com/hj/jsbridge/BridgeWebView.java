/*
 * Stand-in for com.hj.jsbridge.BridgeWebView (an outside JS-bridge library no registry serves).
 * A WebView with JavaScript on that keeps native handlers by name and answers the page.
 * Message format (plain):
 *   page -> native: the page navigates to  jsbridge://call/<handler>?data=<urlencoded text>&callbackId=<id>
 *                   (window.JSBridge.call(handler, data, function(result){...}) does this; BridgeWebViewClient
 *                   injects that object when a page finishes loading);
 *   native -> page: the handler's BridgeCallback.onResult(result) evaluates
 *                   window.JSBridge._callback("<id>", <result as a JS string, or null>)
 *   A call to a handler that is not registered is answered with null.
 */
package com.hj.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    @SuppressLint("SetJavaScriptEnabled")
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String name, BridgeHandler handler) {
        if (handler == null) handlers.remove(name);
        else handlers.put(name, handler);
    }

    /** Runs one call of the page (from BridgeWebViewClient). */
    void handleCall(String name, String data, final String callbackId) {
        BridgeCallback callback = new BridgeCallback() {
            @Override
            public void onResult(String result) {
                answer(callbackId, result);
            }
        };
        BridgeHandler handler = handlers.get(name);
        if (handler == null) {
            Log.w("BridgeWebView", "no handler " + name);
            callback.onResult(null);
        } else {
            handler.dispatchToMain(data, callback);
        }
    }

    private void answer(String callbackId, String result) {
        if (callbackId == null || callbackId.isEmpty()) return;
        final String script = "window.JSBridge._callback(" + jsString(callbackId) + ", "
                + (result == null ? "null" : jsString(result)) + ")";
        main.post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }

    static String jsString(String text) {
        return JSONObject.quote(text).replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }
}
