/*
 * Stand-in for OkGo's response interceptor hook (com.lzy.okgo.callback.ResponseInterceptor, an outside library no
 * registry serves). When one is installed (OkGo.getInstance().setResponseInterceptor), every successful response
 * is handed to it on the main thread instead of straight to the callback; it decides which callback method to call.
 * reqTime is the System.nanoTime() at which the request started.
 */
package com.lzy.okgo.callback;

public interface ResponseInterceptor {
    <T> void intercept(AbsCallback<T> callback, T rawResult, String url, long reqTime);
}
