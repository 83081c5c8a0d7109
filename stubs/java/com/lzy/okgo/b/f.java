/*
 * Stand-in for OkGo's string callback (obfuscated com.lzy.okgo.b.f, an outside library no registry serves).
 * The body is read as text (charset from Content-Type, UTF-8 by default).
 */
package com.lzy.okgo.b;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class f extends a<String> {

    public f() {
    }

    @Override
    public String convertResponse(Response response) throws Exception {
        ResponseBody body = response.body();
        return body == null ? "" : body.string();
    }
}
