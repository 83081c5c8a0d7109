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

    LocationMode mode = LocationMode.Battery_Saving;
    boolean needAddress;

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
