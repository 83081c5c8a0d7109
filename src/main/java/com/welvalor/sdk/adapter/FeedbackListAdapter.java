/*
 * Adapts a list of FeedbackRecord objects to rows showing the author, time, text, up to four
 * network thumbnails and an optional reply. The list passed to the constructor is kept by
 * reference, so a caller that appends to it and then calls setItems sees the new rows. getView
 * builds a FeedbackItemViewHolder once per inflated row, and bindItem fills it on every call,
 * recycled rows included.
 */
package com.welvalor.sdk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvalor.sdk.R;
import com.welvalor.sdk.model.FeedbackRecord;
import com.welvalor.sdk.volley.request.NetworkSetup;
import com.welvalor.sdk.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class FeedbackListAdapter extends BaseAdapter {

    Context context;
    private List items;
    /**
     * Starts as true; when false, every row hides the user name even when the record has one.
     */
    private boolean showUserName;

    public FeedbackListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        showUserName = true;
    }

    /**
     * Every visible part is either set or hidden on each bind, because rows are reused and would
     * otherwise keep the previous record's name, pictures or reply.
     */
    private void bindItem(FeedbackItemViewHolder holder, FeedbackRecord record) {
        if (holder != null && record != null) {
            ArrayList<String> picUrlList = null, imageIdList = null;

            if ((!TextUtils.isEmpty(record.getUserName())) && showUserName) {
                holder.userNameView.setText(record.getUserName());
                holder.userNameView.setVisibility(View.VISIBLE);
            } else {
                holder.userNameView.setVisibility(View.GONE);
            }

            holder.publishTimeView.setText(record.getPublishTime());
            holder.contentView.setText(record.getContent());

            // The thumbnail list decides whether the picture area shows and what is drawn; the
            // full picture list is only handed to the click listeners.
            imageIdList = record.getThumbnailList();
            picUrlList = record.getPictureList();

            if (imageIdList != null && imageIdList.size() > 0) {
                holder.picturesLayout.setVisibility(View.VISIBLE);
                bindPictures(holder, imageIdList, picUrlList);
            } else {
                holder.picturesLayout.setVisibility(View.GONE);
            }

            // The reply block depends only on the reply content; the reply name and time are shown
            // with it even when they are empty.
            if (!TextUtils.isEmpty(record.getReplyContent())) {
                holder.replyLayout.setVisibility(View.VISIBLE);

                holder.replyNameView.setText(record.getReplyName());
                holder.replyTimeView.setText(record.getReplyTime());
                holder.replyContentView.setText(record.getReplyContent());
            } else {
                holder.replyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * All four pictures are hidden first and then shown one per thumbnail, at most four. For
     * example, a row bound with 2 thumbnails after one with 4 shows only the first two. INVISIBLE,
     * unlike GONE, keeps the space of the hidden cells.
     */
    private void bindPictures(FeedbackItemViewHolder holder, ArrayList<String> imageIdList, ArrayList<String> picUrlList) {
        if (holder != null && imageIdList != null && imageIdList.size() > 0) {
            holder.picture1.setVisibility(View.INVISIBLE);
            holder.picture2.setVisibility(View.INVISIBLE);
            holder.picture3.setVisibility(View.INVISIBLE);
            holder.picture4.setVisibility(View.INVISIBLE);

            // Listeners are set on all four pictures, hidden ones included, each with its own
            // index into picUrlList.
            holder.picture1.setOnClickListener(new PictureClickListener(this, picUrlList, 0));
            holder.picture2.setOnClickListener(new PictureClickListener(this, picUrlList, 1));
            holder.picture3.setOnClickListener(new PictureClickListener(this, picUrlList, 2));
            holder.picture4.setOnClickListener(new PictureClickListener(this, picUrlList, 3));
            for (int index = 0; index < imageIdList.size() && index < 4; ++index) {
                switch (index) {
                    case 0:
                        holder.picture1.setVisibility(View.VISIBLE);
                        // The default image shows while the thumbnail URL is loaded through the
                        // shared image loader from NetworkSetup.
                        holder.picture1.setDefaultImageResId(R.drawable.feedback_empty_default_image);
                        holder.picture1.setImageUrl(imageIdList.get(index), NetworkSetup.getInstance().getImageLoader());
                        break;
                    case 1:
                        holder.picture2.setVisibility(View.VISIBLE);
                        holder.picture2.setDefaultImageResId(R.drawable.feedback_empty_default_image);
                        holder.picture2.setImageUrl(imageIdList.get(index), NetworkSetup.getInstance().getImageLoader());
                        break;
                    case 2:
                        holder.picture3.setVisibility(View.VISIBLE);
                        holder.picture3.setDefaultImageResId(R.drawable.feedback_empty_default_image);
                        holder.picture3.setImageUrl(imageIdList.get(index), NetworkSetup.getInstance().getImageLoader());
                        break;
                    case 3:
                        holder.picture4.setVisibility(View.VISIBLE);
                        holder.picture4.setDefaultImageResId(R.drawable.feedback_empty_default_image);
                        holder.picture4.setImageUrl(imageIdList.get(index), NetworkSetup.getInstance().getImageLoader());
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * A null list keeps the current one, but a redraw is requested anyway.
     */
    public void setItems(List items) {
        if (items != null) {
            this.items = items;
        }

        notifyDataSetChanged();
    }

    public void setShowUserName(boolean showUserName) {
        this.showUserName = showUserName;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions and a null list give null instead of throwing.
        return ((items != null && position >= 0 && position < items.size()) ? items.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedbackItemViewHolder holder = null;

        // Views and lookups are made only for a fresh row. A recycled convertView must carry the
        // FeedbackItemViewHolder tag set below.
        if (convertView == null) {
            holder = new FeedbackItemViewHolder(this);
            convertView = View.inflate(context, R.layout.feedback_list_item_layout, null);
            holder.userNameView = (TextView) convertView.findViewById(R.id.feedback_item_user_name_text_view);
            holder.publishTimeView = (TextView) convertView.findViewById(R.id.feedback_item_publish_time_text_view);
            holder.contentView = (TextView) convertView.findViewById(R.id.feedback_item_feedback_content_text_view);
            holder.picturesLayout = convertView.findViewById(R.id.feedback_item_feedback_pictures_layout);
            holder.picture1 = (NetworkImageView) convertView.findViewById(R.id.feedback_item_feedback_picture_1);
            holder.picture2 = (NetworkImageView) convertView.findViewById(R.id.feedback_item_feedback_picture_2);
            holder.picture3 = (NetworkImageView) convertView.findViewById(R.id.feedback_item_feedback_picture_3);
            holder.picture4 = (NetworkImageView) convertView.findViewById(R.id.feedback_item_feedback_picture_4);
            holder.replyLayout = convertView.findViewById(R.id.feedback_item_feedback_reply_layout);
            holder.replyNameView = (TextView) convertView.findViewById(R.id.feedback_item_reply_name_text_view);
            holder.replyTimeView = (TextView) convertView.findViewById(R.id.feedback_item_reply_time_text_view);
            holder.replyContentView = (TextView) convertView.findViewById(R.id.feedback_item_reply_content_text_view);
            convertView.setTag(holder);
        } else {
            holder = (FeedbackItemViewHolder) convertView.getTag();
        }

        // The record is read straight from items rather than through getItem, so position must be
        // in range.
        bindItem(holder, (FeedbackRecord) items.get(position));
        return convertView;
    }

}
