/*
 * Click listener bound to one picture of a feedback record. Each tap opens ImageShowActivity from
 * the adapter's context, with the record's whole URL list and this picture's index, so the viewer
 * starts on the tapped picture.
 */
package com.welvalor.sdk.adapter;

import android.view.View;

import com.welvalor.sdk.activity.ImageShowActivity;

import java.util.ArrayList;

/**
 * Opens the full-screen viewer over a record's pictures at the tapped one.
 */
class PictureClickListener implements View.OnClickListener {
    final FeedbackListAdapter adapter;
    private final ArrayList<String> picUrls;
    private final int index;

    PictureClickListener(FeedbackListAdapter adapter, ArrayList<String> picUrls, int index) {
        this.adapter = adapter;
        this.picUrls = picUrls;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        ImageShowActivity.start(adapter.context, picUrls, index);
    }
}
