/*
 * Builds full request URLs by appending the given path to one of two fixed base addresses: member
 * or general API.
 */
package com.selronia.common.config;

/**
 * @描述 API接口地址
 */
public final class ApiUrls {

    public static String memberUrl(String url) {
        return "https://static.app.example/mem" + url;
    }

    public static String apiUrl(String url) {
        return "https://static.app.example/api" + url;
    }
}
