/*
 * Stand-in for OkGo's string callback (com.lzy.okgo.callback.StringCallback, an outside library no registry
 * serves). The body is read as text (charset from Content-Type, UTF-8 by default).
 */
package com.lzy.okgo.callback;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class StringCallback extends AbsCallback<String> {

    public StringCallback() {
    }

    @Override
    public String convertResponse(Response response) throws Exception {
        ResponseBody body = response.body();
        return body == null ? "" : body.string();
    }
}
