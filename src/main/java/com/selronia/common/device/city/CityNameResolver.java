/*
 * Turns a city name into a header value that is pure ASCII.
 */
package com.selronia.common.device.city;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * @描述 城市名转成请求头的值：HTTP 头只能是 ASCII，中文城市名按 UTF-8 做 URL 编码；未定位时为空串
 */
public class CityNameResolver {

    public static String resolve(String city) {
        // null or an empty name gives "".
        if (city == null || city.isEmpty()) {
            return "";
        }
        try {
            // "北京" becomes "%E5%8C%97%E4%BA%AC", and a space becomes "+".
            return URLEncoder.encode(city, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
