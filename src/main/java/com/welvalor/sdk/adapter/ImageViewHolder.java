package com.welvalor.sdk.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvalor.sdk.R;

/**
 * The views of one picker cell; the cell is made square (one column wide) and keeps the holder
 * in its tag.
 */
class ImageViewHolder {
    final ImagePickerAdapter adapter;
    final View container;
    final ImageView imageView;
    final ImageView checkView;
    final View maskView;

    ImageViewHolder(ImagePickerAdapter adapter, View view) {
        this.adapter = adapter;
        container = view;
        imageView = (ImageView) view.findViewById(R.id.feedback_select_image_item_image_view);
        checkView = (ImageView) view.findViewById(R.id.feedback_select_image_item_check);
        maskView = view.findViewById(R.id.feedback_select_image_item_mask);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.height = adapter.itemWidth;
        }
        view.setTag(this);
    }
}
