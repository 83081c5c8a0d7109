/*
 * Stand-in for OkGo's GET request (com.lzy.okgo.request.GetRequest, an outside library no registry serves);
 * made by OkGo.get(url). Parameters go into the query string; a GET has no body. See BaseRequest.
 */
package com.lzy.okgo.request;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    public Request.Builder build(HttpUrl target) {
        return new Request.Builder().url(withQuery(target, params)).get();
    }
}
