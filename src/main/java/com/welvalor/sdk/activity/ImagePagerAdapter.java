/*
 * Backs a ViewPager of remote images, with one page for each URL in the activity's imageUrls list.
 * Each page is inflated and given its loading and failed views. It is then pointed at its URL
 * through the shared image loader and wired to close the viewer when tapped. The page view itself
 * is the key object the pager tracks.
 */
package com.welvalor.sdk.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvalor.sdk.volley.request.NetworkSetup;
import com.welvalor.sdk.volley.toolbox.NetworkImageView;

import java.lang.ref.WeakReference;

class ImagePagerAdapter extends android.support.v4.view.PagerAdapter
{
    private Context context;
    /**
     * Held weakly and read only by the page click listener; the strong activity field serves the
     * URL list.
     */
    WeakReference activityRef;
    final ImageShowActivity activity;

    ImagePagerAdapter(ImageShowActivity imageshowactivity, Context context1, ImageShowActivity imageshowactivity1)
    {
        super();
        activity = imageshowactivity;
        context = context1;
        activityRef = new WeakReference(imageshowactivity1);
    }

    @Override
    public int getCount()
    {
        int i;
        // A null list counts as zero pages, so the pager shows nothing instead of failing.
        if (activity.imageUrls == null)
        {
            i = 0;
        } else
        {
            i = activity.imageUrls.size();
        }
        return i;
    }

    @Override
    public Object instantiateItem(ViewGroup viewgroup, int i)
    {
        // Inflated with attachToRoot false, so the page is added by hand below and removed again
        // in destroyItem.
        View view = LayoutInflater.from(context).inflate(com.welvalor.sdk.R.layout.feedback_image_view_page_item, viewgroup, false);
        NetworkImageView networkimageview = (NetworkImageView)view.findViewById(com.welvalor.sdk.R.id.feedback_image_view_page_image_view);
        networkimageview.setLoadingAndFailedViews(view.findViewById(com.welvalor.sdk.R.id.feedback_image_view_page_loading_bar), view.findViewById(com.welvalor.sdk.R.id.feedback_image_view_page_failed_view));
        networkimageview.setImageUrl((String)activity.imageUrls.get(i), NetworkSetup.getInstance().getImageLoader());
        view.setOnClickListener(new ImagePageClickListener(this));
        viewgroup.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup viewgroup, int i, Object obj)
    {
        viewgroup.removeView((View)obj);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj)
    {
        return view.equals(obj);
    }
}
