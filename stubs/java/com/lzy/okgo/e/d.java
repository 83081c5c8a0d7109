/*
 * Stand-in for OkGo's GET request (obfuscated com.lzy.okgo.e.d, an outside library no registry serves);
 * made by OkGo.b(url). Parameters go into the query string; a GET has no body. See com.lzy.okgo.e.a.
 */
package com.lzy.okgo.e;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class d extends a<d> {

    public d(String url) {
        super(url);
    }

    @Override
    public Request.Builder build(HttpUrl target) {
        return new Request.Builder().url(withQuery(target, params)).get();
    }
}
