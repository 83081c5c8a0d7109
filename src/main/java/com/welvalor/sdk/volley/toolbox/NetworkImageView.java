/*
 * Binds an ImageView to one image URL at a time through Volley's ImageLoader. It keeps the live
 * ImageContainer, so a repeat call for a URL already shown can be skipped and a replaced or
 * detached request can be cancelled. setImageUrl resets the optional loading and failed views,
 * falls back to the default image for an empty URL, and otherwise hands the URL to the loader. The
 * loader's listener swaps in the bitmap or the default image and toggles the state views. The
 * listener and showState read the fields when they run, so later setter calls take effect on the
 * next callback.
 */
package com.welvalor.sdk.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * An ImageView that shows an image URL through Volley's ImageLoader, with a default image while
 * none is there and optional loading / failed views.
 */
public class NetworkImageView extends ImageView {

    private String url;
    /**
     * 0 means there is no default resource, and showDefault then clears the bitmap instead.
     */
    private int defaultImageResId;
    private View loadingView;
    private View failedView;
    /**
     * Handle for the current request or cached image; null before any URL, after an empty URL, and
     * after a cancel.
     */
    private ImageLoader.ImageContainer container;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDefaultImageResId(int resId) {
        defaultImageResId = resId;
    }

    /** Views shown while the image loads and when it failed to load. */
    public void setLoadingAndFailedViews(View loading, View failed) {
        loadingView = loading;
        failedView = failed;
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        if (container != null) {
            // The same URL with its bitmap already present needs no work; the same URL still
            // loading is cancelled and requested again below.
            if (TextUtils.equals(url, this.url) && container.getBitmap() != null) {
                return;
            }
            container.cancelRequest();
            container = null;
        }
        this.url = url;
        // Hides both state views first, so a failed view left from the previous URL does not
        // linger.
        showState(false, false);
        if (TextUtils.isEmpty(url)) {
            showDefault();
            return;
        }
        // ImageLoader may call onResponse before get returns, with isImmediate true; a null bitmap
        // there means the request is still in flight, so the default image shows with the loading
        // view.
        container = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                    showState(false, false);
                } else {
                    showDefault();
                    showState(true, false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showDefault();
                showState(false, true);
            }
        });
    }

    private void showDefault() {
        if (defaultImageResId != 0) {
            setImageResource(defaultImageResId);
        } else {
            setImageBitmap(null);
        }
    }

    private void showState(boolean loading, boolean failed) {
        if (loadingView != null) {
            loadingView.setVisibility(loading ? VISIBLE : GONE);
        }
        if (failedView != null) {
            failedView.setVisibility(failed ? VISIBLE : GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A request still running is dropped; the next setImageUrl starts it again.
        if (container != null && container.getBitmap() == null) {
            container.cancelRequest();
            container = null;
            url = null;
        }
        super.onDetachedFromWindow();
    }
}
