package com.welvalor.sdk.adapter;

import com.welvalor.sdk.model.ImageItem;

/**
 * Told by ImagePickerAdapter when a cell is tapped and when a tap would pass the maximum.
 */
public interface ImagePickerListener {

    void onMaxReached();

    void onItemClick(int index, ImageItem item);
}
