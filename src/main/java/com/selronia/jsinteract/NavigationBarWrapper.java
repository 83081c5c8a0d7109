/*
 * Parcelable holder for a single NavigationBarEntity, which is carried whole through a parcel as
 * the nav field.
 */
package com.selronia.jsinteract;

import android.os.Parcel;
import android.os.Parcelable;

public class NavigationBarWrapper implements Parcelable {

    /**
     * Package-private and null until set. A null value is written and read back as null.
     */
    NavigationBarEntity nav;

    public NavigationBarWrapper() {
    }

    /**
     * Uses NavigationBarEntity's class loader so the nested entity and its items can be rebuilt.
     */
    protected NavigationBarWrapper(Parcel in) {
        nav = in.readParcelable(NavigationBarEntity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(nav, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NavigationBarWrapper> CREATOR = new Creator<NavigationBarWrapper>() {
        @Override
        public NavigationBarWrapper createFromParcel(Parcel in) {
            return new NavigationBarWrapper(in);
        }

        @Override
        public NavigationBarWrapper[] newArray(int size) {
            return new NavigationBarWrapper[size];
        }
    };

    public NavigationBarEntity getNav() {
        return nav;
    }

    public NavigationBarWrapper setNav(NavigationBarEntity nav) {
        this.nav = nav;
        return this;
    }
}
