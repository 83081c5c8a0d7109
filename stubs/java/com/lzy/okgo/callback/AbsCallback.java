/*
 * Stand-in for OkGo's base callback (com.lzy.okgo.callback.AbsCallback, an outside library no registry serves).
 * onSuccess(T) gets the converted body on the main thread; onError(Exception, code, message) a failure (the
 * stand-in always passes an exception; an installed response interceptor may pass null). convertResponse turns
 * the OkHttp response into T off the main thread.
 */
package com.lzy.okgo.callback;

import okhttp3.Response;

public abstract class AbsCallback<T> {

    /** Success. */
    public abstract void onSuccess(T result);

    /** Failure: code is an HTTP status, a server code or null; message a short text. */
    public void onError(Exception e, String code, String message) {
    }

    /** Reads the body into the callback's type (runs on a worker thread). */
    public abstract T convertResponse(Response response) throws Exception;
}
