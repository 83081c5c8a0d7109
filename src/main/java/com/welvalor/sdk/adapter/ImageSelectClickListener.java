/*
 * Toggles one image's selection in the shared ImagePickerAdapter when its cell is tapped, redraws
 * only that cell's check and mask, and then reports the tap to the adapter's listener.
 */
package com.welvalor.sdk.adapter;

import android.view.View;

import com.welvalor.sdk.model.ImageItem;

class ImageSelectClickListener implements View.OnClickListener {

    final ImagePickerAdapter adapter;
    final ImageItem item;
    final ImageViewHolder holder;
    final int position;

    ImageSelectClickListener(ImagePickerAdapter adapter, ImageItem item, ImageViewHolder holder, int position) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.selectedImages.contains(item)) {
            adapter.selectedImages.remove(item);
        } else {
            // The limit applies only when adding, so deselecting always works. With maxCount 4 and
            // 4 selected, the click reports onMaxReached and returns without calling
            // onItemClick.
            if (adapter.selectedImages.size() >= adapter.maxCount) {
                if (null != adapter.listener) {
                    adapter.listener.onMaxReached();
                }

                return;
            }

            adapter.selectedImages.add(item);
        }

        // Redrawing only this holder avoids a full notifyDataSetChanged; the holder and position
        // were fixed when the cell was bound.
        adapter.bindSelection(holder, item);

        if (null != adapter.listener) {
            adapter.listener.onItemClick(position, item);
        }
    }
}
