/*
 * Holds one process-wide RequestQueue, with no disk cache, and an ImageLoader over it. init must
 * run before getInstance, which throws otherwise. sendRequest builds an ApiRequest, calls the
 * callback's onStart on the caller's thread, then queues the request and returns it.
 */
package com.welvalor.sdk.volley.request;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NoCache;
import com.welvalor.sdk.app.BitmapLruCache;
import com.welvalor.sdk.volley.client.ApiRequest;
import com.welvalor.sdk.volley.client.RequestParams;

/**
 * The SDK's one Volley request queue and image loader (memory cache: BitmapLruCache).
 */
public class NetworkSetup {

    private static NetworkSetup instance;

    private final RequestQueue queue;
    private final ImageLoader imageLoader;

    private NetworkSetup(Context context) {
        // HurlStack sends requests over HttpURLConnection, and NoCache stores nothing on disk.
        queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        // start launches Volley's dispatcher threads; until it runs, queued requests are not sent.
        queue.start();
        imageLoader = new ImageLoader(queue, new BitmapLruCache(context));
    }

    /** Creates the queue on first use; later calls keep it. */
    public static synchronized void init(Context context) {
        if (instance == null) {
            // The application context keeps the long-lived singleton from holding an activity.
            instance = new NetworkSetup(context.getApplicationContext());
        }
    }

    public static NetworkSetup getInstance() {
        if (instance == null) {
            throw new IllegalStateException("NetworkSetup.init(context) was not called");
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public ApiRequest sendRequest(String url, RequestParams params, RequestCallback callback, long requestCode) {
        ApiRequest request = new ApiRequest(url, params, callback, requestCode);
        if (callback != null) {
            // onStart runs before the request is queued, so it always comes before the outcome
            // callbacks.
            callback.onStart();
        }
        queue.add(request);
        return request;
    }
}
