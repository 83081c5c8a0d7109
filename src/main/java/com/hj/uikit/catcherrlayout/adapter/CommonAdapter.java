/*
 * Base list adapter over a List of beans: subclasses supply the row layout id and fill each row in
 * convert. getView inflates a row only when no recycled view is passed in, and ViewHolder stores
 * itself as the row's tag, so a recycled row brings back its holder and the child views it has
 * already looked up.
 */
package com.hj.uikit.catcherrlayout.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * @param <T> 范型, 传进来的Bean
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    public Context context;

    public List<T> items;

    public List<T> getItems() {
        return items;
    }

    public CommonAdapter(Context context, List<T> items) {
        this.context = context;
        // A null list becomes an empty ArrayList; a non-null list is stored as the same object,
        // not copied.
        this.items = (items == null ? new ArrayList<T>() : items);
    }


    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null only for an empty list; an out-of-range position on a non-empty list goes
        // to List.get unchecked.
        return (getCount() > 0) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = null;
        // A position past the end yields a null view.
        if (getCount() > position) {
            T item = items.get(position);
            final ViewHolder holder;
            if (convertView == null) {
                // A layout id of 0 throws before anything is inflated.
                if (0 == getLayoutId()) {
                    throw new RuntimeException("布局为空！");
                }
                holder = ViewHolder.create(context, parent, getLayoutId());
                itemView = holder.getConvertView();
            } else {
                itemView = convertView;
                // The holder comes back from the tag set in the ViewHolder constructor.
                holder = (ViewHolder) itemView.getTag();
            }
            convert(holder, item, position);
        }

        return itemView;
    }

    public static class ViewHolder {
        private View itemView;
        private SparseArray<View> views;
        private Context context;

        public ViewHolder(Context context, View itemView) {
            this.context = context;
            this.itemView = itemView;
            this.itemView.setTag(this);
            views = new SparseArray<View>();
        }
        public static ViewHolder create(Context context, ViewGroup parent, int layoutId) {
            // Inflated against parent for its layout params but not attached; the ListView adds
            // the row itself.
            View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
            return new ViewHolder(context, view);
        }
        public <T extends View> T findView(int id) {
            // Each id is looked up in the row once and cached; a missing view is stored as null
            // and so is looked up again on the next call.
            View v = views.get(id);
            if (null == v) {
                v = itemView.findViewById(id);
                views.put(id, v);
            }
            return (T) v;
        }

        public View getConvertView() {
            return itemView;
        }

        public ViewHolder setText(int id, CharSequence text) {
            // The id must name a TextView, or the cast fails.
            TextView v=findView(id);
            v.setText(text);
            return this;
        }

        public ViewHolder setOnClickListener(int id, View.OnClickListener onClickListener) {
            findView(id).setOnClickListener(onClickListener);
            return this;
        }
    }

    public abstract void convert(ViewHolder helper, T item, int position);

    public abstract int getLayoutId();
}
