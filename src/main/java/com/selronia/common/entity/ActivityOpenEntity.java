/*
 * Holds the settings for opening a screen (an action, a redirect URL, a login-required flag and an
 * open type) and carries them across Android Parcel boundaries. writeToParcel and the Parcel
 * constructor must handle the four fields in the same order. CREATOR is the hook Android calls to
 * rebuild instances from a Parcel.
 */
package com.selronia.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ActivityOpenEntity implements Parcelable {

    private String action;
    private String redirectUrl;
    private boolean needLogin;
    private String openType;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.action);
        dest.writeString(this.redirectUrl);
        // The flag is stored as one byte, 1 for true and 0 for false. The constructor reads any
        // non-zero byte back as true.
        dest.writeByte(this.needLogin ? (byte) 1 : (byte) 0);
        dest.writeString(this.openType);
    }

    public ActivityOpenEntity() {
    }

    /**
     * Reads action, redirectUrl, the flag byte and openType in exactly the order writeToParcel
     * wrote them. Swapping two reads would put one field's value into another.
     */
    protected ActivityOpenEntity(Parcel in) {
        this.action = in.readString();
        this.redirectUrl = in.readString();
        this.needLogin = in.readByte() != 0;
        this.openType = in.readString();
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }


    public static final Parcelable.Creator<ActivityOpenEntity> CREATOR = new Parcelable.Creator<ActivityOpenEntity>() {
        @Override
        public ActivityOpenEntity createFromParcel(Parcel source) {
            return new ActivityOpenEntity(source);
        }

        @Override
        public ActivityOpenEntity[] newArray(int size) {
            return new ActivityOpenEntity[size];
        }
    };
}
