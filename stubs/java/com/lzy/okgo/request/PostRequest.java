/*
 * Stand-in for OkGo's POST request (com.lzy.okgo.request.PostRequest, an outside library no registry serves);
 * made by OkGo.post(url). See BaseRequest and BaseBodyRequest.
 */
package com.lzy.okgo.request;

public class PostRequest extends BaseBodyRequest<PostRequest> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected String method() {
        return "POST";
    }
}
