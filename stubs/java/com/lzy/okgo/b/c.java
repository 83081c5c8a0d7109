/*
 * Stand-in for OkGo's response interceptor hook (obfuscated com.lzy.okgo.b.c, an outside library no registry
 * serves). When one is installed (OkGo.getInstance().a(c)), every successful response is handed to it
 * on the main thread instead of straight to the callback; it decides which callback method to call.
 * reqTime is the System.nanoTime() at which the request started.
 */
package com.lzy.okgo.b;

public interface c {
    <T> void a(a<T> callback, T rawResult, String url, long reqTime);
}
