/*
 * Carries a province code and name through a Parcel, in the same way as CityEntity. CREATOR calls
 * the Parcel constructor, which reads the two strings back in the order writeToParcel wrote them.
 */
package com.selronia.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ProvinceEntity implements Parcelable {

    public static final Creator<ProvinceEntity> CREATOR = new Creator<ProvinceEntity>() {
        @Override
        public ProvinceEntity createFromParcel(Parcel in) {
            return new ProvinceEntity(in);
        }

        @Override
        public ProvinceEntity[] newArray(int size) {
            return new ProvinceEntity[size];
        }
    };

    private String provinceCode;
    private String provinceName;

    /**
     * Reads code before name to match writeToParcel. A null written for either field comes back as
     * null.
     */
    protected ProvinceEntity(Parcel in) {
        provinceCode = in.readString();
        provinceName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(provinceCode);
        dest.writeString(provinceName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public ProvinceEntity() {
    }
}
