/*
 * Wraps a list of CityEntity objects so the whole list can travel in one Parcel. Each element is
 * written and rebuilt by CityEntity's own writeToParcel and CREATOR.
 */
package com.selronia.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CityEntityWrapper implements Parcelable {

    public static final Creator<CityEntityWrapper> CREATOR = new Creator<CityEntityWrapper>() {
        @Override
        public CityEntityWrapper createFromParcel(Parcel in) {
            return new CityEntityWrapper(in);
        }

        @Override
        public CityEntityWrapper[] newArray(int size) {
            return new CityEntityWrapper[size];
        }
    };
    private List<CityEntity> cityList;

    protected CityEntityWrapper(Parcel in) {
        // Pairs with writeTypedList. A null list is written as length -1 and read back as null.
        // Otherwise the result is a new ArrayList with one entry per element written.
        cityList = in.createTypedArrayList(CityEntity.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(cityList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<CityEntity> getCityList() {
        return cityList;
    }

    public void setCityList(List<CityEntity> cityList) {
        this.cityList = cityList;
    }

    public CityEntityWrapper() {
    }
}
