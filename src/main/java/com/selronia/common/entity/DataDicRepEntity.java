/*
 * Wraps a list of DataDicEntity objects so it can be passed through a Parcel as one value. Each
 * element is written and rebuilt by DataDicEntity's own Parcelable code.
 */
package com.selronia.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DataDicRepEntity implements Parcelable {

    private List<DataDicEntity> dataDicList;

    public List<DataDicEntity> getDataDicList() {
        return dataDicList;
    }

    public void setDataDicList(List<DataDicEntity> dataDicList) {
        this.dataDicList = dataDicList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.dataDicList);
    }

    public DataDicRepEntity() {
    }

    protected DataDicRepEntity(Parcel in) {
        // DataDicEntity.CREATOR must match the element type that writeTypedList wrote. A null list
        // written out comes back as null rather than as an empty list.
        this.dataDicList = in.createTypedArrayList(DataDicEntity.CREATOR);
    }

    public static final Parcelable.Creator<DataDicRepEntity> CREATOR = new Parcelable.Creator<DataDicRepEntity>() {
        @Override
        public DataDicRepEntity createFromParcel(Parcel source) {
            return new DataDicRepEntity(source);
        }

        @Override
        public DataDicRepEntity[] newArray(int size) {
            return new DataDicRepEntity[size];
        }
    };
}
