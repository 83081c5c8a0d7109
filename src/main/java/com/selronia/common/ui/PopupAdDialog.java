/*
 * Fetches a pop-up advertisement, loads its image and shows the dialog only once the image is
 * ready and the host activity is still running. loadPopup is the entry point: it keeps the ad last
 * shown today in preferences and sends that ad's id and sort with the request, clearing the store
 * when the date changes. A tap on the image dismisses the dialog, records an analytics event and
 * starts GeneralWebActivity. The target is either a built product detail URL (type 0) or the ad's
 * own address, and the activity also receives navigation bar JSON titled with the ad description.
 * Requests made under this instance's timestamp are cancelled when the window detaches.
 */
package com.selronia.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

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

/**
 * @Description 弹出广告框
 */
public class PopupAdDialog extends Dialog implements View.OnClickListener {
    private ImageView adImageView;
    /**
     * Set by the Glide callback before show(), because onCreate copies it into adImageView when
     * the dialog is created.
     */
    private Drawable adImage;
    /**
     * The ad behind the image; it stays null until the image has loaded, and while it is null a
     * tap on the image only dismisses.
     */
    private AdvertisingEntity advertising;
    /**
     * Sent with the ad request and used again in onDetachedFromWindow to cancel requests made
     * under this value.
     */
    private String timestamp = String.valueOf(System.currentTimeMillis());
    /**
     * Navigation bar JSON supplied by the caller; buildNavigationBar parses it on each click and
     * builds an empty bar when it cannot be read.
     */
    private String navJson;
    /**
     * The constructor's context, used for Glide in loadPopup; onClick uses getContext() instead.
     */
    private Context context;
    /**
     * This flag and needBackDialog are passed unchanged as intent extras to GeneralWebActivity.
     */
    private boolean needLogin;
    private boolean needBackDialog;

    /**
     * Rebuilt on each image tap as the product id followed by linkSeqId, so id 5 and linkSeqId "9"
     * give "59".
     */
    private String clickEventId;

    public PopupAdDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public PopupAdDialog(Context context) {
        this(context, R.style.full_screen_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setupWindow(getWindow());
        setContentView(R.layout.popup_dialog);

        adImageView = (ImageView) findViewById(R.id.iv_image);
        findViewById(R.id.iv_close).setOnClickListener(this);
        adImageView.setOnClickListener(this);
        // Null if the dialog is shown without loadPopup having delivered an image; the view then
        // keeps its layout default.
        if (adImage != null) {
            adImageView.setImageDrawable(adImage);
        }

    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        switch (v.getId()) {
            case R.id.iv_close: {
                AnalyticsUtil.trackEvent(ActivityUtils.getActivity(context), "");
                dismiss();
                break;
            }
            case R.id.iv_image: {
                // Dismissed first, so the dialog is gone before the web activity starts.
                dismiss();
                if (advertising != null) {
                    Activity activity = ActivityUtils.getActivity(context);
                    // Type 0 opens a product detail page built from the ad id; any other type
                    // opens advertising.address directly and also passes the click id as an extra.
                    if (advertising.type == 0) {
                        String productCategory = String.valueOf(advertising.id);
                        String pageCategory = String
                                .valueOf(20);//种类
                        // The page category "20" and the fixed arguments 0L and "25" are built
                        // into the detail URL; 20 is also the value that loadPopup sends to
                        // getAdvertising.
                        String url = UrlConfig
                                .getProductDetailUrl(pageCategory, productCategory, 0L,
                                        "25");
                        clickEventId = "" + productCategory + "" + advertising.linkSeqId;
                        AnalyticsUtil.trackEvent(activity, clickEventId);
                        // An empty title falls back to the ad description, and so does the null in
                        // the other branch, so both branches show the description.
                        NavigationBarWrapper navigationBarWrapper = buildNavigationBar(
                                "");
                        Intent intent = new Intent(context, GeneralWebActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("category", pageCategory);
                        intent.putExtra("productId", productCategory);
                        intent.putExtra("needLogin", needLogin);
                        intent.putExtra("needBackDialog", needBackDialog);
                        intent.putExtra("json",
                                GsonUtil.getGson().toJson(navigationBarWrapper));
                        activity.startActivity(intent);
                    } else {
                        String productCategory = String.valueOf(advertising.id);
                        String pageCategory = String
                                .valueOf(20);//种类
                        clickEventId = "" + productCategory + "" + advertising.linkSeqId;
                        AnalyticsUtil.trackEvent(activity, clickEventId);
                        NavigationBarWrapper navigationBarWrapper = buildNavigationBar(
                                null);
                        Intent intent = new Intent(context, GeneralWebActivity.class);
                        intent.putExtra("url", advertising.address);
                        intent.putExtra("category", pageCategory);
                        intent.putExtra("productId", productCategory);
                        intent.putExtra("needLogin", needLogin);
                        intent.putExtra("needBackDialog", needBackDialog);
                        intent.putExtra("clickEventId", clickEventId);
                        intent.putExtra("json",
                                GsonUtil.getGson().toJson(navigationBarWrapper));
                        activity.startActivity(intent);
                    }

                }
                break;
            }
            default:
        }
    }

    /**
     * Starts from the caller's navJson so its other settings are kept, and replaces only the
     * title. If parsing throws or yields no nav, a new wrapper with an empty NavigationBarEntity
     * is built instead; one case is a null navJson, for which Gson returns a null wrapper and
     * getNav throws. A null or empty title is replaced by advertising.description, so advertising
     * must already be set when this runs.
     */
    private NavigationBarWrapper buildNavigationBar(String title) {
        NavigationBarWrapper navigationBarWrapper = null;
        NavigationBarEntity navigationBar = null;
        try {
            navigationBarWrapper = GsonUtil.getGson().fromJson(navJson, NavigationBarWrapper.class);
            navigationBar = navigationBarWrapper.getNav();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (navigationBar == null) {
            navigationBarWrapper = new NavigationBarWrapper();
            navigationBar = new NavigationBarEntity();
            navigationBarWrapper.setNav(navigationBar);
        }

        if (TextUtils.isEmpty(title)) {
            navigationBar.setTitle(new NavigationBarItem().setText(advertising.description));
        } else {
            navigationBar.setTitle(new NavigationBarItem().setText(title));
        }
        return navigationBarWrapper;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels any ad request still pending under this instance's timestamp.
        HttpHelper.cancelRequests(timestamp);
    }

    /**
     * Call this on a dialog that has not been shown; the dialog shows itself once the ad image has
     * loaded.
     */
    public void loadPopup() {
        String nowDate = DateUtils
                .format(new Date(), new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
        String date = PreferencesHelper.getInstance("popup_sp").getString("popup_date");
        AdvertisingEntity popupModel = new AdvertisingEntity();
        // On the same day, the ad saved at the last successful load is reused so that its id and
        // sort go with the request. On a new day the whole popup_sp store is cleared, and the
        // fresh AdvertisingEntity supplies default id and sort values.
        if (nowDate.equalsIgnoreCase(date)) {
            String popupModelJson = PreferencesHelper.getInstance("popup_sp").getString("popup_model", "");
            popupModel = GsonUtil.getGson().fromJson(popupModelJson, AdvertisingEntity.class);
        } else {
            //不是同一天的弹出，清除记录
            PreferencesHelper.getInstance("popup_sp").clear();
        }


        RetainProductApi.getAdvertising(this.timestamp, 20, popupModel.id, popupModel.sort,
                new ApiCallback<AdvertisingEntity>() {
                    @Override
                    public void onSuccess(final AdvertisingEntity advertisement) {
                        if (advertisement != null) {
                            // Loads into a SimpleTarget, so the drawable arrives in memory rather
                            // than in a view, and the dialog appears only after it is ready.
                            Glide.with(context).load(advertisement.imgUrl).into(
                                    new SimpleTarget<GlideDrawable>() {
                                        @Override
                                        public void onResourceReady(GlideDrawable resource,
                                                GlideAnimation<? super GlideDrawable> transition) {
                                            Activity activity = ActivityUtils
                                                    .getActivity(getContext());
                                            // When the host is missing or finishing, nothing is
                                            // saved and no dialog is shown.
                                            if (activity != null && !activity.isFinishing()) {
                                                // Both fields are set before show(), so onCreate,
                                                // which runs during the first show(), finds the
                                                // image and the ad.
                                                adImage = resource;
                                                advertising = advertisement;
                                                String nowDate = DateUtils.format(new Date(),
                                                        new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
                                                // Saves today's date and this ad; the next loadPopup
                                                // call on the same day sends the ad's id and sort
                                                // back.
                                                PreferencesHelper.getInstance("popup_sp").putString("popup_date", nowDate);
                                                PreferencesHelper.getInstance("popup_sp").putString("popup_model",
                                                        GsonUtil.getGson().toJson(advertisement));
                                                PopupAdDialog.this.show();
                                            }
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            super.onLoadFailed(e, errorDrawable);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onFailure(String errorCode, String message) {

                    }
                });
    }

    /**
     * This value and the other two setters' values are read at tap time in onClick, so each setter
     * must be called before the user taps the image.
     */
    public void setNeedBackDialog(boolean needBackDialog) {
        this.needBackDialog = needBackDialog;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    public void setNavJson(String navJson) {
        this.navJson = navJson;
    }
}
