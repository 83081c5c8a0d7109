/*
 * Stand-in for com.hj.jsbridge.BridgeCallback (an outside JS-bridge library no registry serves): answers one
 * bridge call of the page; onResult(data) runs window.JSBridge._callback(callbackId, data) in the page.
 */
package com.hj.jsbridge;

public interface BridgeCallback {
    void onResult(String data);
}
