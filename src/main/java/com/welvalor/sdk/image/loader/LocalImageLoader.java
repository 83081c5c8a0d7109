/*
 * Keeps one shared loader. displayImage tags the view with its URI and answers from a memory cache
 * when it can; otherwise it decodes on one of two pool threads and posts the result back through a
 * main-looper handler. The tag is checked again on the main thread, so a result whose view now
 * shows another URI is dropped. Loads started before init use a bound of 480 px.
 */
package com.welvalor.sdk.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.welvalor.sdk.image.option.ImageDisplayOptions;
import com.welvalor.sdk.utils.ImageCompressor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows local images (file:// URIs) in ImageViews: decodes them scaled down on a background
 * thread and keeps them in a memory cache. A view that was given another URI meanwhile keeps
 * the newer one.
 */
public class LocalImageLoader {

    private static final LocalImageLoader instance = new LocalImageLoader();

    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The limit counts pixel bytes, not entries: an ARGB_8888 480×640 bitmap costs 1920 × 640 =
     * 1,228,800 of the 8 MiB.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };
    private int maxSize = 480;

    public static LocalImageLoader getInstance() {
        return instance;
    }

    /** Decoded images are bounded by half the screen's longer side. */
    public void init(Context context) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A 1080×1920 screen gives 960; a 320×240 screen gives max(240, 160) = 240.
        maxSize = Math.max(240, Math.max(metrics.widthPixels, metrics.heightPixels) / 2);
    }

    public void displayImage(ImageView imageView, String uri) {
        displayImage(imageView, uri, null);
    }

    public void displayImage(final ImageView imageView, final String uri, final ImageDisplayOptions options) {
        // The tag is set before the cache lookup, so a decode still running for this view's
        // previous URI fails the check later on.
        imageView.setTag(com.welvalor.sdk.R.id.feedback_local_image_uri, uri);
        Bitmap cached = cache.get(uri);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        if (options != null && options.loadingResId != 0) {
            imageView.setImageResource(options.loadingResId);
        }
        // The bound is copied, so a later init does not change a decode already queued.
        final int size = maxSize;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ImageCompressor.decodeSampled(Uri.parse(uri).getPath(), size, size);
                if (bitmap != null) {
                    cache.put(uri, bitmap);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view was given another URI meanwhile, so this result must not
                        // overwrite it; it stays cached for later use.
                        if (!uri.equals(imageView.getTag(com.welvalor.sdk.R.id.feedback_local_image_uri))) {
                            return;
                        }
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        } else if (options != null && options.errorResId != 0) {
                            imageView.setImageResource(options.errorResId);
                        }
                    }
                });
            }
        });
    }
}
