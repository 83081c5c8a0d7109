/*
 * Wraps a list of ProvinceEntity objects so a whole set of provinces can be passed through one
 * Parcel. Each element is handled by ProvinceEntity's own Parcelable methods.
 */
package com.selronia.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ProvinceEntityWrapper implements Parcelable {

    public static final Creator<ProvinceEntityWrapper> CREATOR = new Creator<ProvinceEntityWrapper>() {
        @Override
        public ProvinceEntityWrapper createFromParcel(Parcel in) {
            return new ProvinceEntityWrapper(in);
        }

        @Override
        public ProvinceEntityWrapper[] newArray(int size) {
            return new ProvinceEntityWrapper[size];
        }
    };
    private List<ProvinceEntity> provinceList;

    protected ProvinceEntityWrapper(Parcel in) {
        // Reads the list that writeTypedList wrote. A null list comes back as null, and an empty
        // list comes back as an empty ArrayList.
        provinceList = in.createTypedArrayList(ProvinceEntity.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(provinceList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<ProvinceEntity> getProvinceList() {
        return provinceList;
    }

    public void setProvinceList(List<ProvinceEntity> provinceList) {
        this.provinceList = provinceList;
    }

    public ProvinceEntityWrapper() {
    }
}
