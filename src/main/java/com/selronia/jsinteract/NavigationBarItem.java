/*
 * Parcelable navigation bar item holding text, text color and callback strings, all written and
 * read in one fixed order.
 */
package com.selronia.jsinteract;

import android.os.Parcel;
import android.os.Parcelable;

public class NavigationBarItem implements Parcelable {

    private String textColor;
    private String text;
    private String callback;

    public NavigationBarItem() {
    }


    /**
     * Must read textColor, text, then callback, the order writeToParcel uses; a mismatch would
     * swap the values.
     */
    protected NavigationBarItem(Parcel in) {
        textColor = in.readString();
        text = in.readString();
        callback = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(textColor);
        dest.writeString(text);
        dest.writeString(callback);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds items from a parcel. NavigationBarEntity reads its three items through this creator
     * via readParcelable.
     */
    public static final Creator<NavigationBarItem> CREATOR = new Creator<NavigationBarItem>() {
        @Override
        public NavigationBarItem createFromParcel(Parcel in) {
            return new NavigationBarItem(in);
        }

        @Override
        public NavigationBarItem[] newArray(int size) {
            return new NavigationBarItem[size];
        }
    };

    public String getTextColor() {
        return textColor;
    }

    public NavigationBarItem setTextColor(String textColor) {
        this.textColor = textColor;
        return this;
    }

    public String getText() {
        return text;
    }

    public NavigationBarItem setText(String text) {
        this.text = text;
        return this;
    }

    public String getCallback() {
        return callback;
    }

    /**
     * Like the other setters, this returns this so calls can be chained.
     */
    public NavigationBarItem setCallback(String callback) {
        this.callback = callback;
        return this;
    }
}
