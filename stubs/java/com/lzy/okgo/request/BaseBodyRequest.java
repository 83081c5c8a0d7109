/*
 * Stand-in for OkGo's request with a body (com.lzy.okgo.request.BaseBodyRequest, an outside library no registry
 * serves). The body is the JSON text given with upJson(json) (Content-Type application/json; the parameters then go
 * into the query string), or else a url-encoded form of the parameters.
 */
package com.lzy.okgo.request;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

@SuppressWarnings("unchecked")
public abstract class BaseBodyRequest<R extends BaseBodyRequest<R>> extends BaseRequest<R> {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private String json;

    protected BaseBodyRequest(String url) {
        super(url);
    }

    /** Sends this JSON text as the body. */
    public R upJson(String json) {
        this.json = json;
        return (R) this;
    }

    protected abstract String method();

    @Override
    public Request.Builder build(HttpUrl target) {
        RequestBody body;
        if (json != null) {
            body = RequestBody.create(JSON, json);
            target = withQuery(target, params);
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] p : params) form.add(p[0], p[1]);
            body = form.build();
        }
        return new Request.Builder().url(target).method(method(), body);
    }
}
