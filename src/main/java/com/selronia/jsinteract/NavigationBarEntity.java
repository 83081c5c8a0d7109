/*
 * Parcelable settings for a navigation bar: two hide flags, a background color string, and left,
 * title and right items, with setters that can be chained. Writing and reading the parcel must
 * follow the same field order.
 */
package com.selronia.jsinteract;

import android.os.Parcel;
import android.os.Parcelable;

public class NavigationBarEntity implements Parcelable {

    private boolean hide;
    private boolean backKeyHide;
    private String bgColor;
    private NavigationBarItem left;
    private NavigationBarItem title;
    private NavigationBarItem right;

    public NavigationBarEntity() {
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them. The two booleans travel as
     * bytes, where nonzero means true. Items are rebuilt with NavigationBarItem's class loader,
     * and an item written as null reads back as null.
     */
    protected NavigationBarEntity(Parcel in) {
        hide = in.readByte() != 0;
        backKeyHide = in.readByte() != 0;
        bgColor = in.readString();
        left = in.readParcelable(NavigationBarItem.class.getClassLoader());
        title = in.readParcelable(NavigationBarItem.class.getClassLoader());
        right = in.readParcelable(NavigationBarItem.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is hide, backKeyHide, bgColor, left, title, right. A new field must be
        // added at the same position in the Parcel constructor.
        dest.writeByte((byte) (hide ? 1 : 0));
        dest.writeByte((byte) (backKeyHide ? 1 : 0));
        dest.writeString(bgColor);
        dest.writeParcelable(left, flags);
        dest.writeParcelable(title, flags);
        dest.writeParcelable(right, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel and Intent code use this to rebuild instances through the protected constructor.
     */
    public static final Creator<NavigationBarEntity> CREATOR = new Creator<NavigationBarEntity>() {
        @Override
        public NavigationBarEntity createFromParcel(Parcel in) {
            return new NavigationBarEntity(in);
        }

        @Override
        public NavigationBarEntity[] newArray(int size) {
            return new NavigationBarEntity[size];
        }
    };

    public boolean isHide() {
        return hide;
    }

    /**
     * Setters return this, so a bar can be built in one chain, such as new
     * NavigationBarEntity().setHide(false).setBgColor(color).
     */
    public NavigationBarEntity setHide(boolean hide) {
        this.hide = hide;
        return this;
    }

    public boolean isBackKeyHide() {
        return backKeyHide;
    }

    public NavigationBarEntity setBackKeyHide(boolean backKeyHide) {
        this.backKeyHide = backKeyHide;
        return this;
    }

    public String getBgColor() {
        return bgColor;
    }

    public NavigationBarEntity setBgColor(String bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    public NavigationBarItem getLeft() {
        return left;
    }

    public NavigationBarEntity setLeft(NavigationBarItem left) {
        this.left = left;
        return this;
    }

    public NavigationBarItem getTitle() {
        return title;
    }

    public NavigationBarEntity setTitle(NavigationBarItem title) {
        this.title = title;
        return this;
    }

    public NavigationBarItem getRight() {
        return right;
    }

    public NavigationBarEntity setRight(NavigationBarItem right) {
        this.right = right;
        return this;
    }
}
