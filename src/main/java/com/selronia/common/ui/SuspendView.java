/*
 * Shows a floating advertisement image with a close button until the user closes it; after that it
 * stays away for the rest of that calendar day. On construction it compares today with the date
 * saved at the last close. If they differ, it inflates the layout hidden, asks RetainProductApi
 * for an advertisement, loads its image with Glide and only then makes itself visible. Tapping the
 * image records an analytics event and opens GeneralWebActivity. The request carries a tag so it
 * can be cancelled when the view leaves the window.
 */
package com.selronia.common.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.hj.util.DateUtils;
import com.hj.util.PreferencesHelper;
import com.selronia.GeneralWebActivity;
import com.selronia.R;
import com.selronia.UrlConfig;
import com.selronia.common.api.ApiCallback;
import com.selronia.common.api.RetainProductApi;
import com.selronia.common.device.ActivityUtils;
import com.selronia.common.device.AnalyticsUtil;
import com.selronia.common.device.GsonUtil;
import com.selronia.common.device.net.HttpHelper;
import com.selronia.common.entity.AdvertisingEntity;
import com.selronia.jsinteract.NavigationBarEntity;
import com.selronia.jsinteract.NavigationBarItem;
import com.selronia.jsinteract.NavigationBarWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SuspendView extends RelativeLayout {

    private static final String SUSPEND_SP = "suspend_sp";
    private static final String SUSPEND_SP_KEY = "suspend_date";
    private Context context;
    private ImageView iv_suspend;

    /**
     * Tag for the advertisement request, taken from the creation time in milliseconds, so
     * onDetachedFromWindow can cancel requests under it.
     */
    private String httpTag = String.valueOf(System.currentTimeMillis());

    public SuspendView(Context context) {
        this(context, null);
    }

    public SuspendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuspendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }


    private void init() {

        // The yyyy-MM-dd pattern reduces any moment to its calendar day, so two times on the same
        // day give equal strings. A close at any hour therefore hides the view until the date
        // changes. If saveDate is null, equalsIgnoreCase returns false and the view is built.
        String date = DateUtils.format(new Date(), new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
        String saveDate = PreferencesHelper.getPreferences(SUSPEND_SP).getString(SUSPEND_SP_KEY);

        // Only shown if it was not closed today
        if (!date.equalsIgnoreCase(saveDate)) {

            View view = LayoutInflater.from(context).inflate(R.layout.suspend_view, this, false);
            // Stays hidden while the advertisement and its image load. It turns visible only in
            // onResourceReady, so a failed request or image load leaves nothing on screen.
            this.setVisibility(GONE);
            ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
            iv_suspend = (ImageView) view.findViewById(R.id.iv_suspend);

            iv_close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    AnalyticsUtil.trackEvent(ActivityUtils.getActivity(context), "");

                    SuspendView.this.setVisibility(GONE);
                    // The date is recomputed at click time rather than reused from init. A view
                    // left open past midnight therefore stores the day it was actually closed.
                    String date = DateUtils.format(new Date(), new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
                    PreferencesHelper.getPreferences(SUSPEND_SP).putString(SUSPEND_SP_KEY, date);
                }
            });
            addView(view);
            RetainProductApi.getAdvertising(httpTag, 21, 0, 0, new ApiCallback<AdvertisingEntity>() {
                @Override
                public void onSuccess(AdvertisingEntity response) {
                    if (response != null) {
                        Glide.with(context).load(response.imgUrl).into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                SuspendView.this.setVisibility(VISIBLE);
                                iv_suspend.setImageDrawable(resource);

                                iv_suspend.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Activity activity = ActivityUtils.getActivity(context);
                                        String productCategory = String.valueOf(response.id);
                                        String pageCategory = String.valueOf(21);
                                        // Joins the advertisement id and linkSeqId as text; for
                                        // example, id 7 with linkSeqId "12" gives "712".
                                        String clickEventId = "" + productCategory + "" + response.linkSeqId;
                                        AnalyticsUtil.trackEvent(activity, clickEventId);
                                        NavigationBarWrapper navigationBarWrapper = new NavigationBarWrapper().setNav(
                                                new NavigationBarEntity().setTitle(
                                                        new NavigationBarItem().setText(response.description)));
                                        // Type 0 opens a product detail page built from the page
                                        // and product categories, and passes null instead of
                                        // clickEventId. Any other type opens the advertisement's
                                        // own address and passes clickEventId.
                                        String url = response.type == 0 ? UrlConfig.getProductDetailUrl(
                                                pageCategory, productCategory, 0L, "25") : response.address;
                                        GeneralWebActivity.startWithOptions(activity, url, pageCategory,
                                                productCategory, response.type == 0 ? null : clickEventId, false,
                                                false, false, GsonUtil.getGson().toJson(navigationBarWrapper));
                                    }
                                });
                            }
                        });
                    }
                }

                // Failure changes nothing, so the view, already set to GONE, stays hidden.
                @Override
                public void onFailure(String code, String msg) {
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the advertisement request if it is still pending once the view is detached.
        HttpHelper.cancelRequests(httpTag);
    }
}
