/*
 * Stand-in for OkGo's base request (obfuscated com.lzy.okgo.e.a, an outside library no registry serves).
 * Collects headers (a(name, value)), parameters (a(name, value, boolean...)) and a tag (tag(Object),
 * for OkGo.getInstance().cancelTag), and a(callback) executes it through OkHttp off the main thread; see
 * com.lzy.okgo.OkGo for threading, retries, the interceptor/reporter hooks and the proxy setting.
 */
package com.lzy.okgo.e;

import com.lzy.okgo.OkGo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

@SuppressWarnings("unchecked")
public abstract class a<R extends a<R>> {

    protected final String url;
    protected final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
    /** Parameters in order; a name may appear more than once. */
    protected final List<String[]> params = new ArrayList<>();
    private Object tag;

    protected a(String url) {
        this.url = url;
    }

    /** A header of this request (it overrides a common header of the same name). */
    public R a(String name, String value) {
        headers.put(name, value);
        return (R) this;
    }

    /**
     * A parameter: query string for GET, form field for POST; a null value is sent empty. The flags are not
     * read (the callers pass an empty array).
     */
    public R a(String name, String value, boolean... flags) {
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
    public void a(com.lzy.okgo.b.a<?> callback) {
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
