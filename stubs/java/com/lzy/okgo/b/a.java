/*
 * Stand-in for OkGo's base callback (obfuscated com.lzy.okgo.b.a, an outside library no registry serves).
 * a(T) gets the converted body on the main thread; a(Exception, code, message) a failure (the stand-in always
 * passes an exception; an installed response interceptor may pass null). convertResponse turns the OkHttp
 * response into T off the main thread.
 */
package com.lzy.okgo.b;

import okhttp3.Response;

public abstract class a<T> {

    /** Success. */
    public abstract void a(T result);

    /** Failure: code is an HTTP status, a server code or null; message a short text. */
    public void a(Exception e, String code, String message) {
    }

    /** Reads the body into the callback's type (runs on a worker thread). */
    public abstract T convertResponse(Response response) throws Exception;
}
