/*
 * Two GET endpoints, retain products and advertising, both tagged for cancelling. Both pass their
 * result through DataCallback, which pulls the "data" member out of the body, parses it with Gson
 * to the requested type and calls the ApiCallback. Parse failures become onFailure, and every path
 * ends in onComplete.
 */
package com.selronia.common.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.callback.StringCallback;
import com.selronia.common.config.ApiUrls;
import com.selronia.common.device.GsonUtil;
import com.selronia.common.device.net.HttpHelper;
import com.selronia.common.entity.AdvertisingEntity;
import com.selronia.common.entity.ProductRetainEntity;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 挽留产品与广告接口。请求带调用方的 tag，可用 HttpHelper.cancelRequests(tag) 取消
 */
public class RetainProductApi {

    /* 某位置（页面栏目）的挽留推荐产品 */
    public static void getRetainProducts(String tag, String position,
                                         ApiCallback<List<ProductRetainEntity>> callback) {
        // The tag lets callers cancel this request as a group, for example when a page closes.
        HttpHelper.getRequest(ApiUrls.apiUrl("/product/retain"))
                .tag(tag)
                .params("position", position, new boolean[0])
                .execute(new DataCallback<List<ProductRetainEntity>>(
                        new TypeToken<List<ProductRetainEntity>>() {}.getType(), callback));
    }

    /* 广告：type 20 弹窗、21 悬浮；id、sort 为上次展示的广告（没有时 0, 0），返回其后的下一条 */
    public static void getAdvertising(String tag, int type, int id, int sort, ApiCallback<AdvertisingEntity> callback) {
        // Numeric parameters are sent as their decimal strings, for example id 0 as "0".
        HttpHelper.getRequest(ApiUrls.apiUrl("/advertising"))
                .tag(tag)
                .params("type", String.valueOf(type), new boolean[0])
                .params("id", String.valueOf(id), new boolean[0])
                .params("sort", String.valueOf(sort), new boolean[0])
                .execute(new DataCallback<AdvertisingEntity>(AdvertisingEntity.class, callback));
    }

    /* 成功的应答（respCode 1000，HttpHelper 已筛过）里的 data 用 Gson 解析成 T */
    private static class DataCallback<T> extends StringCallback {
        /**
         * Target type for the "data" member: a class or a captured generic type.
         */
        private final Type type;
        private final ApiCallback<T> callback;

        DataCallback(Type type, ApiCallback<T> callback) {
            this.type = type;
            this.callback = callback;
        }

        @Override
        public void onSuccess(String body) {
            T data;
            try {
                // A body that is not a JSON object throws IllegalStateException and malformed text
                // throws JsonSyntaxException; both are caught below. A missing "data" parses to
                // null and still reaches onSuccess.
                JsonElement element = JsonParser.parseString(body).getAsJsonObject().get("data");
                data = GsonUtil.getGson().fromJson(element, type);
            } catch (RuntimeException e) {
                // Parse failures get this fixed code and message, so callers see them as ordinary
                // failures.
                callback.onFailure("networkLibrary_1000", "数据格式错误");
                callback.onComplete();
                return;
            }
            // onSuccess is called outside the try, so an exception in the caller's own handler is
            // not reported as a format error.
            callback.onSuccess(data);
            callback.onComplete();
        }

        @Override
        public void onError(Exception e, String code, String message) {
            // Network and server errors pass through with their code and message unchanged.
            callback.onFailure(code, message);
            callback.onComplete();
        }
    }
}
