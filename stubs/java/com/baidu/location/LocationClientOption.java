/*
 * Stand-in for com.baidu.location.LocationClientOption (the Baidu location SDK, not served by a registry):
 * the client's settings. Battery_Saving locates through Android's network provider (GPS when the network
 * provider is off); setIsNeedAddress(true) adds the address from Android's Geocoder.
 */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Battery_Saving
    }

    boolean needAddress;

    /** Battery_Saving, the only mode, is how the client always locates. */
    public void setLocationMode(LocationMode mode) {
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
