/*
 * Parcelable data-dictionary entry with no fields. Writing and reading a Parcel moves no data, and
 * CREATOR rebuilds a fresh instance each time.
 */
package com.selronia.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 数据字典项
 */
public class DataDicEntity implements Parcelable {

    public DataDicEntity() {
    }

    /**
     * Reads nothing, mirroring writeToParcel; the two must stay in the same order if fields are
     * added.
     */
    protected DataDicEntity(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<DataDicEntity> CREATOR = new Parcelable.Creator<DataDicEntity>() {
        @Override
        public DataDicEntity createFromParcel(Parcel source) {
            return new DataDicEntity(source);
        }

        @Override
        public DataDicEntity[] newArray(int size) {
            return new DataDicEntity[size];
        }
    };
}
