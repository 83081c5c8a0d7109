/*
 * Holds one product record in public fields (display text, prices, rates, tags, links and ids) and
 * moves it through a Parcel. Fields are read and written directly, with no getters. The one rule
 * the class keeps is that the Parcel constructor reads exactly the sequence writeToParcel writes,
 * with strings and ints interleaved.
 */
package com.selronia.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductRetainEntity implements Parcelable {

    public String address;
    public String linkSeqId;
    public String applyFlow;
    public String applyTips;
    /**
     * When built with the no-argument constructor, the int fields start at 0 and the string fields
     * start as null.
     */
    public int averagePrice;
    public int channelId;
    public String couponContent;
    public String couponName;
    public String detailPrompt;
    public String duration;
    public int durationType;
    public int id;
    public String limit;
    public String loanTime;
    public String logo;
    public String name;
    public String passRate;
    public String prompt;
    public String rate;
    public int rateType;
    public String subCouponName;
    public String subhead;
    public String tagColor;
    public String tagName;

    /**
     * Each read must match the write at the same position, by both type and order. Adding a field
     * to only one of the two methods would shift every later value; for example, the constructor
     * would read a string where averagePrice's int was written.
     */
    protected ProductRetainEntity(Parcel in) {
        address = in.readString();
        linkSeqId = in.readString();
        applyFlow = in.readString();
        applyTips = in.readString();
        averagePrice = in.readInt();
        channelId = in.readInt();
        couponContent = in.readString();
        couponName = in.readString();
        detailPrompt = in.readString();
        duration = in.readString();
        durationType = in.readInt();
        id = in.readInt();
        limit = in.readString();
        loanTime = in.readString();
        logo = in.readString();
        name = in.readString();
        passRate = in.readString();
        prompt = in.readString();
        rate = in.readString();
        rateType = in.readInt();
        subCouponName = in.readString();
        subhead = in.readString();
        tagColor = in.readString();
        tagName = in.readString();
    }

    /**
     * Writes all 24 fields in declaration order: 19 strings and 5 ints. A null string is written
     * as null and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(linkSeqId);
        dest.writeString(applyFlow);
        dest.writeString(applyTips);
        dest.writeInt(averagePrice);
        dest.writeInt(channelId);
        dest.writeString(couponContent);
        dest.writeString(couponName);
        dest.writeString(detailPrompt);
        dest.writeString(duration);
        dest.writeInt(durationType);
        dest.writeInt(id);
        dest.writeString(limit);
        dest.writeString(loanTime);
        dest.writeString(logo);
        dest.writeString(name);
        dest.writeString(passRate);
        dest.writeString(prompt);
        dest.writeString(rate);
        dest.writeInt(rateType);
        dest.writeString(subCouponName);
        dest.writeString(subhead);
        dest.writeString(tagColor);
        dest.writeString(tagName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProductRetainEntity> CREATOR = new Creator<ProductRetainEntity>() {
        @Override
        public ProductRetainEntity createFromParcel(Parcel in) {
            return new ProductRetainEntity(in);
        }

        @Override
        public ProductRetainEntity[] newArray(int size) {
            return new ProductRetainEntity[size];
        }
    };

    /**
     * Leaves every string null and every int 0, so the fields can be filled in directly.
     */
    public ProductRetainEntity() {
    }
}
