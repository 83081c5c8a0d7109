/*
 * Carries a city code and name between Android components through a Parcel. CREATOR rebuilds an
 * instance by calling the Parcel constructor, which reads the two strings in the order
 * writeToParcel wrote them.
 */
package com.selronia.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CityEntity implements Parcelable {

    public static final Creator<CityEntity> CREATOR = new Creator<CityEntity>() {
        @Override
        public CityEntity createFromParcel(Parcel in) {
            return new CityEntity(in);
        }

        @Override
        public CityEntity[] newArray(int size) {
            return new CityEntity[size];
        }
    };

    private String cityCode;
    private String cityName;

    /**
     * Reads code, then name. Swapping either side's order would put the name into cityCode. A null
     * string written out comes back as null.
     */
    protected CityEntity(Parcel in) {
        cityCode = in.readString();
        cityName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cityCode);
        dest.writeString(cityName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public CityEntity() {
    }
}
