/*
 * Stand-in for com.hj.jsbridge.BridgeHandler (an outside JS-bridge library no registry serves): a native handler
 * registered by name on a BridgeWebView; it gets the page's data and a callback that answers the page.
 */
package com.hj.jsbridge;

public interface BridgeHandler {
    void dispatchToMain(String data, BridgeCallback callback);
}
