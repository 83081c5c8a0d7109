/*
 * Plain holder for the views of one feedback row: author name, publish time, content, a pictures
 * block with four image views, and a reply block with its name, time and text. It also keeps a
 * reference to the adapter that created it.
 */
package com.welvalor.sdk.adapter;

import android.view.View;
import android.widget.TextView;

import com.welvalor.sdk.volley.toolbox.NetworkImageView;

/**
 * The views of one feedback row, kept in the row's tag.
 */
class FeedbackItemViewHolder {
    final FeedbackListAdapter adapter;
    TextView userNameView;
    TextView publishTimeView;
    TextView contentView;
    View picturesLayout;
    NetworkImageView picture1;
    NetworkImageView picture2;
    NetworkImageView picture3;
    NetworkImageView picture4;
    View replyLayout;
    TextView replyNameView;
    TextView replyTimeView;
    TextView replyContentView;

    FeedbackItemViewHolder(FeedbackListAdapter adapter) {
        this.adapter = adapter;
    }
}
