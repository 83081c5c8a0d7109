/*
 * Adapts a list of local images to a grid for choosing up to maxCount of them, with an optional
 * camera tile at position 0 that shifts every image one place. Selection state lives in
 * selectedImages, which ImageSelectClickListener reads and changes on each tap before asking
 * bindSelection to redraw that one cell. The constructor fixes itemWidth from the screen width and
 * the column count.
 */
package com.welvalor.sdk.adapter;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;

import com.welvalor.sdk.R;
import com.welvalor.sdk.image.loader.LocalImageLoader;
import com.welvalor.sdk.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;
    private boolean showCamera = true;
    private boolean selectable = true;
    final int itemWidth;

    private List images = new ArrayList();

    /**
     * Package-visible so ImageSelectClickListener can edit it; membership is tested with contains,
     * so it depends on how ImageItem defines equality.
     */
    List selectedImages = new ArrayList();
    int maxCount = 4;
    ImagePickerListener listener;

    public ImagePickerAdapter(Context context, boolean showCamera, int columnNumber) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.showCamera = showCamera;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            width = size.x;
        } else {
            width = wm.getDefaultDisplay().getWidth();
        }

        // Integer division drops the remainder: 1080 pixels over 3 columns gives 360, and 1000
        // over 3 gives 333.
        itemWidth = width / columnNumber;
    }

    /**
     * A file that no longer exists shows the error drawable instead of being loaded; the click
     * listener is given this cell's holder and position.
     */
    private void bindItem(ImageViewHolder holder, int position, ImageItem item) {
        if (null != item) {
            bindSelection(holder, item);
            holder.container.setOnClickListener(new ImageSelectClickListener(this, item, holder, position));

            File file = new File(item.getPath());
            if (file.exists()) {
                LocalImageLoader.getInstance().displayImage(holder.imageView, Uri.fromFile(file).toString());
            } else {
                holder.imageView.setImageResource(R.drawable.feedback_select_image_default_error);
            }
        }
    }

    /**
     * With selection turned off the check icon is hidden, but the mask keeps whatever visibility
     * it had.
     */
    final void bindSelection(ImageViewHolder holder, ImageItem item) {
        if (selectable) {
            holder.checkView.setVisibility(View.VISIBLE);
            if (selectedImages.contains(item)) {
                holder.checkView.setImageResource(R.drawable.feedback_select_image_check_selected);
                holder.maskView.setVisibility(View.VISIBLE);
            } else {
                holder.checkView.setImageResource(R.drawable.feedback_select_image_check_unselected);
                holder.maskView.setVisibility(View.GONE);
            }
        } else {
            holder.checkView.setVisibility(View.GONE);
        }
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setListener(ImagePickerListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * reach it; null is ignored.
     */
    public void setSelectedImages(ArrayList selectedImages) {
        if (null != selectedImages) {
            this.selectedImages.clear();
            this.selectedImages.addAll(selectedImages);
        }
    }

    /**
     * A non-empty list is kept by reference; null or an empty list clears the list currently held,
     * which may be one a caller passed earlier.
     */
    public void setImages(List images) {

        if (images != null && images.size() > 0) {
            this.images = images;
        } else {
            this.images.clear();
        }

        notifyDataSetChanged();
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    /**
     * Maps a grid position to an image: with the camera tile, position 0 gives null and position 3
     * gives images.get(2).
     */
    public ImageItem getImageAt(int position) {
        if (showCamera) {
            if (position == 0) {
                return null;
            } else {
                return (ImageItem) images.get(position - 1);
            }
        } else {
            return (ImageItem) images.get(position);
        }
    }

    @Override
    public int getCount() {
        return showCamera ? images.size() + 1 : images.size();
    }

    @Override
    public Object getItem(int i) {
        return getImageAt(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        if (showCamera && position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Two view types keep the camera cell from being handed back as a recycled image cell.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The camera cell is inflated fresh on every call instead of reusing view.
        if (getItemViewType(i) == 0) {
            view = inflater.inflate(R.layout.feedback_select_image_item_camera, viewGroup, false);
        } else {
            ImageViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.feedback_select_image_item_image, viewGroup, false);
                holder = new ImageViewHolder(this, view);
            } else {
                holder = (ImageViewHolder) view.getTag();
            }

            // A recycled view without an ImageViewHolder tag is left unbound.
            if (null != holder) {
                bindItem(holder, i, getImageAt(i));
            }
        }

        return view;
    }
}
