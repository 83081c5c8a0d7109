/*
 * Stand-in for OkGo's base request (com.lzy.okgo.request.BaseRequest, an outside library no registry serves).
 * Collects headers (headers(name, value)), parameters (params(name, value, boolean...)) and a tag (tag(Object),
 * for OkGo.getInstance().cancelTag), and execute(callback) runs it through OkHttp off the main thread; see
 * com.lzy.okgo.OkGo for threading, retries, the interceptor/reporter hooks and the proxy setting.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest<R>> {

    protected final String url;
    protected final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
    /** Parameters in order; a name may appear more than once. */
    protected final List<String[]> params = new ArrayList<>();
    private Object tag;

    protected BaseRequest(String url) {
        this.url = url;
    }

    /** A header of this request (it overrides a common header of the same name). */
    public R headers(String name, String value) {
        headers.put(name, value);
        return (R) this;
    }

    /**
     * A parameter: query string for GET, form field for POST; a null value is sent empty. The flags are not
     * read (the callers pass an empty array).
     */
    public R params(String name, String value, boolean... flags) {
        params.add(new String[]{name, value == null ? "" : value});
        return (R) this;
    }

    /** Tags the request; OkGo.getInstance().cancelTag(tag) cancels it (tags compare with equals). */
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public Object getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    /** Executes the request; the callback is called on the main thread. */
    public void execute(AbsCallback<?> callback) {
        OkGo.getInstance().execute(this, callback);
    }

    /** The OkHttp request for the given (possibly rewritten) URL; headers are added by OkGo. */
    public abstract Request.Builder build(HttpUrl target);

    protected static HttpUrl withQuery(HttpUrl target, List<String[]> params) {
        if (params.isEmpty()) return target;
        HttpUrl.Builder builder = target.newBuilder();
        for (String[] p : params) builder.addQueryParameter(p[0], p[1]);
        return builder.build();
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
