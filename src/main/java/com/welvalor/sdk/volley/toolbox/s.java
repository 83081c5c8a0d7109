package com.welvalor.sdk.volley.toolbox;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

/**
 * The image loader's memory cache: a = get a bitmap by its key, b = put one.
 */
public interface s extends ImageLoader.ImageCache {

    Bitmap a(String key);

    void b(String key, Bitmap bitmap);

    @Override
    default Bitmap getBitmap(String url) {
        return a(url);
    }

    @Override
    default void putBitmap(String url, Bitmap bitmap) {
        b(url, bitmap);
    }
}
