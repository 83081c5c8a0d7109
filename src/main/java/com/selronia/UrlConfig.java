package com.selronia;

public class UrlConfig {

    public static String getUserAgreementUrl() {
        return "https://static.app.example/web/dist/#/userServiceAgreement";
    }

    /**
     * Banner跳转的产品详情的URL
     * @param category 栏目
     * @param channel 渠道
     * @param productUid 产品Uid
     * @param productName 产品名称
     * @return
     */
    public static String getProductDetailUrl(String category,String channel,Long productUid,String productName) {
        return "https://static.app.example/web/dist/#/productDetail/" + category + "/" + channel
                + "" + productUid + ""+ productName;
    }


    public static String getBlankUrl() {
        return "";
    }

}
