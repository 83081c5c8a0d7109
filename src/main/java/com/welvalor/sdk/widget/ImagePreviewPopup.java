/*
 * Shows a list of image URIs in a full-screen black dialog that can be swiped through. show builds
 * a ViewPager whose adapter creates one ImageView per page, loads that page's URI through
 * LocalImageLoader, and dismisses the dialog on a tap. setItems and setPosition are only read when
 * show runs, so they must come first.
 */
package com.welvalor.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvalor.sdk.image.loader.LocalImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A full-screen preview of local image URIs that can be swiped through; a tap closes it.
 */
public class ImagePreviewPopup {

    private final Context context;
    /**
     * Own copy of the URIs; setItems replaces the whole contents, and null leaves the pager empty.
     */
    private final List<String> items = new ArrayList<String>();
    private int position;

    public ImagePreviewPopup(Context context) {
        this.context = context;
    }

    public void setItems(List items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void show() {
        // Final so that each page's tap listener can dismiss it.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager pager = new ViewPager(context);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key is the ImageView itself, as returned by instantiateItem.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int index) {
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                LocalImageLoader.getInstance().displayImage(imageView, items.get(index));
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int index, Object object) {
                // Drops pages the pager has let go of, so only nearby pages keep views.
                container.removeView((View) object);
            }
        });
        // A negative or out-of-range position leaves the first page; with 3 items, position 3 is
        // ignored.
        if (position >= 0 && position < items.size()) {
            pager.setCurrentItem(position);
        }
        dialog.setContentView(pager);
        dialog.show();
    }
}
