/*
 * Sends RequestParams as a Volley POST, with the body and its content type chosen by
 * params.isMultipart and a boundary made for each request. parseNetworkResponse stores the
 * headers, and deliverResponse passes the text, those headers, the URL and the caller's request
 * code to onSuccess. Errors reach onFailure through the listener given to the superclass.
 */
package com.welvalor.sdk.volley.client;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.welvalor.sdk.volley.request.RequestCallback;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A POST of RequestParams, handed to Volley; its outcome goes to the RequestCallback with the
 * request code.
 */
public class ApiRequest extends Request<String> {

    private final RequestParams params;
    private final RequestCallback callback;
    private final long requestCode;
    /**
     * The same boundary must appear in the content-type header and in the body; both read this
     * field.
     */
    private final String boundary = "----welvalor" + System.nanoTime();
    private Map<String, String> responseHeaders;

    public ApiRequest(final String url, RequestParams params, final RequestCallback callback, final long requestCode) {
        // The listener is built before this exists, so it captures the final parameters url,
        // callback and requestCode. body stays null when no response came back, as on a timeout.
        super(Method.POST, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    String body = null;
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        body = new String(error.networkResponse.data);
                    }
                    callback.onFailure(body, url, requestCode);
                }
            }
        });
        // Null params become an empty form, so the body is empty rather than the call failing.
        this.params = params == null ? new RequestParams() : params;
        this.callback = callback;
        this.requestCode = requestCode;
        // A submit or upload must not be sent twice, and answers are never cached.
        setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        setShouldCache(false);
    }

    @Override
    public String getBodyContentType() {
        return params.isMultipart() ? "multipart/form-data; boundary=" + boundary
                : "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            // File reads in encodeMultipart can throw IOException. It is wrapped because
            // AuthFailureError is the only checked type this override may throw.
            return params.isMultipart() ? params.encodeMultipart(boundary) : params.encodeForm();
        } catch (Exception e) {
            VolleyLog.e(e, "cannot build the body of %s", getUrl());
            throw new AuthFailureError("cannot build the request body", e);
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String text;
        try {
            // The charset comes from the Content-Type header, defaulting to UTF-8; an unsupported
            // name falls back to the platform default.
            text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            text = new String(response.data);
        }
        // Response<String> carries only the text, so the headers are kept in a field for
        // deliverResponse, which Volley calls after this method.
        responseHeaders = response.headers;
        // The cache entry is null because caching is turned off in the constructor.
        return Response.success(text, null);
    }

    @Override
    protected void deliverResponse(String response) {
        if (callback != null) {
            callback.onSuccess(response, responseHeaders, getUrl(), requestCode);
        }
    }
}
