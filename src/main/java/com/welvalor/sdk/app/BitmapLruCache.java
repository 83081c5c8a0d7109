/*
 * In-memory bitmap cache for the image loader, keyed by string. It evicts the least recently used
 * entries once their total byte size passes the limit.
 */
package com.welvalor.sdk.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache
    implements ImageLoader.ImageCache
{

    public BitmapLruCache(int i)
    {
        super(i);
    }

    public BitmapLruCache(Context context)
    {
        this(calculateCacheSize(context));
    }

    // Room for three full-screen bitmaps at four bytes per pixel
    public static int calculateCacheSize(Context context)
    {
        // For a 1080 x 1920 screen this gives 1080 * 1920 * 4 * 3 = 24,883,200 bytes, about 24 MB.
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        return displaymetrics.widthPixels * displaymetrics.heightPixels * 4 * 3;
    }

    protected int getBitmapSize(String s, Bitmap bitmap)
    {
        // Measured in bytes, so sizeOf uses the same unit as the limit from calculateCacheSize;
        // row bytes include any per-row padding.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    @Override
    protected int sizeOf(Object obj, Object obj1)
    {
        return getBitmapSize((String)obj, (Bitmap)obj1);
    }

    @Override
    public void putBitmap(String s, Bitmap bitmap)
    {
        put(s, bitmap);
    }

    @Override
    public Bitmap getBitmap(String s) {
        return (Bitmap) get(s);
    }

}
