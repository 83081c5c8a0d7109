/*
 * Stand-in for com.baidu.location.BDLocationListener (the Baidu location SDK, not served by a registry):
 * gets each location result on the main thread. onConnectHotSpotMessage (hot-spot information) is never
 * called by the stand-in.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String message, int type);
}
