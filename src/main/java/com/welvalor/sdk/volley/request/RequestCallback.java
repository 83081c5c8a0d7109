package com.welvalor.sdk.volley.request;

import java.util.Map;

/**
 * Outcome of a feedback request, delivered on the main thread. url is the requested URL;
 * requestCode is the code the request was sent with.
 */
public interface RequestCallback {

    void onStart();

    /** response is the error body when the server sent one, else null. */
    void onFailure(String response, String url, long requestCode);

    /** headers are the response headers. */
    void onSuccess(String response, Map headers, String url, long requestCode);
}
