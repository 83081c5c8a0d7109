/*
 * Bridge handler base that moves each incoming call onto the main thread before handing the data
 * and callback to the subclass's handleMessage.
 */
package com.selronia.jsinteract;

import android.os.Handler;
import android.os.Looper;

import com.hj.jsbridge.BridgeCallback;
import com.hj.jsbridge.BridgeHandler;

public abstract class MainThreadBridgeHandler implements BridgeHandler {

    @Override
    public final void dispatchToMain(final String data, final BridgeCallback callback) {
        // The call is posted even when it already arrives on the main thread, so handleMessage
        // runs after the current work finishes.
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                handleMessage(data, callback);
            }
        });
    }

    protected abstract void handleMessage(String data, BridgeCallback callback);
}
