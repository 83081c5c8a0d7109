package com.selronia.common.entity;

/**
 * 广告（弹窗广告 type 20、悬浮广告 type 21）
 */
public class AdvertisingEntity {
    /* 0：产品详情页；其它：打开 address */
    public int type;
    public int id;
    public int sort;
    public String linkSeqId;
    public String description;
    public String address;
    public String imgUrl;
}
