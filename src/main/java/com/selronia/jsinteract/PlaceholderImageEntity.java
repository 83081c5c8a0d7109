/*
 * Parcelable holder of eight string fields named for placeholder images, such as banner, load
 * failure, avatar, no-data, product and loading. Each value is written and read as a plain string.
 * The parcel order is fixed jointly by writeToParcel and the protected constructor.
 */
package com.selronia.jsinteract;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaceholderImageEntity implements Parcelable {

    private String bannerIcon;
    private String loadFailIcon;
    private String loginAvatar;
    private String logoutAvatar;
    private String middleBannerIcon;
    private String noDataIcon;
    private String productIcon;
    private String loadingIcon;

    public PlaceholderImageEntity() {
    }

    public String getLoadingIcon() {
        return loadingIcon;
    }

    /**
     * Unlike in the navigation classes, these setters return void, so calls cannot be chained.
     */
    public void setLoadingIcon(String loadingIcon) {
        this.loadingIcon = loadingIcon;
    }

    public String getBannerIcon() {
        return bannerIcon;
    }

    public void setBannerIcon(String bannerIcon) {
        this.bannerIcon = bannerIcon;
    }

    public String getLoadFailIcon() {
        return loadFailIcon;
    }

    public void setLoadFailIcon(String loadFailIcon) {
        this.loadFailIcon = loadFailIcon;
    }

    public String getLoginAvatar() {
        return loginAvatar;
    }

    public void setLoginAvatar(String loginAvatar) {
        this.loginAvatar = loginAvatar;
    }

    public String getLogoutAvatar() {
        return logoutAvatar;
    }

    public void setLogoutAvatar(String logoutAvatar) {
        this.logoutAvatar = logoutAvatar;
    }

    public String getMiddleBannerIcon() {
        return middleBannerIcon;
    }

    public void setMiddleBannerIcon(String middleBannerIcon) {
        this.middleBannerIcon = middleBannerIcon;
    }

    public String getNoDataIcon() {
        return noDataIcon;
    }

    public void setNoDataIcon(String noDataIcon) {
        this.noDataIcon = noDataIcon;
    }

    public String getProductIcon() {
        return productIcon;
    }

    public void setProductIcon(String productIcon) {
        this.productIcon = productIcon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is bannerIcon, loadFailIcon, loginAvatar, logoutAvatar, middleBannerIcon,
     * noDataIcon, productIcon, then loadingIcon. A new field must go in at the same position here
     * and in the constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bannerIcon);
        dest.writeString(this.loadFailIcon);
        dest.writeString(this.loginAvatar);
        dest.writeString(this.logoutAvatar);
        dest.writeString(this.middleBannerIcon);
        dest.writeString(this.noDataIcon);
        dest.writeString(this.productIcon);
        dest.writeString(loadingIcon);
    }

    /**
     * Reads the eight strings back in the write order; a field written as null comes back as null.
     */
    protected PlaceholderImageEntity(Parcel in) {
        this.bannerIcon = in.readString();
        this.loadFailIcon = in.readString();
        this.loginAvatar = in.readString();
        this.logoutAvatar = in.readString();
        this.middleBannerIcon = in.readString();
        this.noDataIcon = in.readString();
        this.productIcon = in.readString();
        this.loadingIcon = in.readString();
    }

    /**
     * Parcel and Intent code use this creator to rebuild instances from a parcel.
     */
    public static final Creator<PlaceholderImageEntity> CREATOR = new Creator<PlaceholderImageEntity>() {
        @Override
        public PlaceholderImageEntity createFromParcel(Parcel source) {
            return new PlaceholderImageEntity(source);
        }

        @Override
        public PlaceholderImageEntity[] newArray(int size) {
            return new PlaceholderImageEntity[size];
        }
    };
}
