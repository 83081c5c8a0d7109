/*
 * Stand-in for com.baidu.location.BDLocation (the Baidu location SDK, not served by a registry): one location
 * result. getLocType() says where it came from: TypeGpsLocation (GPS fix), TypeNetWorkLocation (network fix)
 * or TypeNone (no fix: no provider enabled, no permission, or the client could not get one).
 * Country, province and city come from Android's Geocoder (null when it has no address).
 */
package com.baidu.location;

public class BDLocation {

    static final int TypeNone = 0;
    public static final int TypeGpsLocation = 1;
    public static final int TypeNetWorkLocation = 2;

    private final int locType;
    private final String country;
    private final String province;
    private final String city;

    BDLocation(int locType, String country, String province, String city) {
        this.locType = locType;
        this.country = country;
        this.province = province;
        this.city = city;
    }

    public int getLocType() {
        return locType;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
