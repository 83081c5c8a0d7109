/*
 * Shows a back-press retention dialog that counts down and then opens the first retained product
 * in the host web activity, or else finishes the host activity. onCreate first checks a per-day
 * opt-out date in preferences; when it equals today, the dialog dismisses and the activity
 * finishes without any request. Otherwise it builds a 3-second timer, shows the host's loading
 * indicator and requests products. The window is hidden on attach, so nothing is visible until a
 * non-empty result starts the timer and calls show() again. Closing, the opt-out button, an empty
 * result and a failure all end in dismissAndFinish.
 */
package com.selronia.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.hj.util.DateUtils;
import com.hj.util.PreferencesHelper;
import com.selronia.GeneralWebActivity;
import com.selronia.R;
import com.selronia.base.BaseActivity;
import com.selronia.common.api.ApiCallback;
import com.selronia.common.api.RetainProductApi;
import com.selronia.common.device.ActivityUtils;
import com.selronia.common.device.AnalyticsUtil;
import com.selronia.common.entity.ProductRetainEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * @Description 返回挽留弹出框
 */
public class BackDetainDialog extends Dialog implements View.OnClickListener {
    /**
     * Assigned in onCreate before the timer can start, then rewritten on every tick.
     */
    private TextView countdownView;
    private final String timestamp = String.valueOf(System.currentTimeMillis());
    /**
     * Null until the product request returns a non-empty list; onFinish reads only its first
     * element.
     */
    private List<ProductRetainEntity> retainProducts;
    private CountDownTimer countdownTimer;//试用CountDownTimer类实现倒数功能
    /**
     * Read by the product request in onCreate, so setPosition must be called before the first
     * show(), which runs onCreate.
     */
    private String position;
    /**
     * Set only when the host is a BaseActivity and null otherwise, hence the null checks before
     * hideLoading.
     */
    private BaseActivity baseActivity;

    public BackDetainDialog(Context context,
            int themeResId) {
        super(context, themeResId);
        // The back key and outside touches cannot close the dialog, so only its buttons and the
        // request results close it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public BackDetainDialog(Context context) {
        this(context, R.style.full_screen_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.back_detain_dialog);

        ActivityUtils.setupWindow(getWindow());

        findViewById(R.id.iv_close).setOnClickListener(this);
        TextView btnNotPrompt = (TextView) findViewById(R.id.tv_not_prompt);
        btnNotPrompt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        btnNotPrompt.setOnClickListener(this);

        countdownView = (TextView) findViewById(R.id.tv_time);
        //判断今天是否已经按不在提示弹出，如果弹过，不再弹
        String currentDate = DateUtils
                .format(new Date(), new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
        // Holds the date saved by the not-prompt button in the same yyyy-MM-dd form as
        // currentDate, so equal strings mean the user opted out earlier today.
        String notPromptDate = PreferencesHelper.getInstance("back_detain_sp")
                .getString("back_detain_sp_not_prompt_date");
        if (currentDate.equalsIgnoreCase(notPromptDate)) {
            //如果弹过，不再弹
            dismissAndFinish();
        } else {
            //如果没弹过，弹出对话框
            countdownTimer = new CountDownTimer(3500, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    countdownView.setText(String.valueOf(millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    // The success path starts the timer only after storing a non-empty list, so
                    // this guard matches it.
                    if (retainProducts != null && retainProducts.size() > 0) {
                        Activity activity = ActivityUtils.getActivity(getContext());
                        // A product page is loaded only when the host is a GeneralWebActivity; the
                        // dialog is dismissed in either case, but the activity is not finished.
                        if (activity instanceof GeneralWebActivity) {
                            GeneralWebActivity generalWebActivity = (GeneralWebActivity) activity;
                            ProductRetainEntity product = retainProducts.get(0);
                            String productUrl = product.address; //网页地址
                            String productCategory = String.valueOf(product.id);
                            String productName = product.name;//产品名称
                            String clickEventId = product.linkSeqId;
                            generalWebActivity.loadPage(productUrl, clickEventId, productCategory, productName);
                        }
                        dismiss();
                    }
                }
            };

            // The loading indicator is shown before the request and hidden in both callbacks.
            Activity activity = ActivityUtils.getActivity(getContext());
            if (activity instanceof BaseActivity) {
                baseActivity = (BaseActivity) activity;
                baseActivity.showLoading();
            }

            RetainProductApi.getRetainProducts(this.timestamp, this.position,
                    new ApiCallback<List<ProductRetainEntity>>() {
                        @Override
                        public void onSuccess(List<ProductRetainEntity> result) {
                            if (null != baseActivity) {
                                baseActivity.hideLoading();
                            }

                            // show() here makes visible again the window that onAttachedToWindow
                            // hid, and the timer starts at the same moment so the countdown begins
                            // at 3.
                            if (result != null && result.size() > 0) {
                                retainProducts = result;
                                countdownTimer.start();
                                show();
                            } else {
                                // With no product to offer, the dialog closes and the host
                                // activity finishes as well.
                                dismissAndFinish();
                            }
                        }

                        @Override
                        public void onFailure(String errorCode, String message) {
                            dismiss();
                            if (null != baseActivity) {
                                baseActivity.hideLoading();
                            }
                            dismissAndFinish();
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                        }
                    });
        }
    }

    public void setPosition(String position) {
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close: {
                AnalyticsUtil.trackEvent(ActivityUtils.getActivity(getContext()),
                        "");
                dismissAndFinish();
                break;
            }
            case R.id.tv_not_prompt: {
                AnalyticsUtil.trackEvent(ActivityUtils.getActivity(getContext()),
                        "");
                // Saves today's date under the key that onCreate reads, which suppresses the
                // dialog for the rest of the calendar day.
                String nowDate = DateUtils
                        .format(new Date(), new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
                PreferencesHelper.getInstance("back_detain_sp")
                        .putString("back_detain_sp_not_prompt_date", nowDate);
                dismissAndFinish();
                break;
            }
            default:
        }
    }

    /**
     * Finishes the host activity after dismissing, so every path through this method also leaves
     * the activity.
     */
    private void dismissAndFinish() {
        dismiss();
        Activity activity = ActivityUtils.getActivity(getContext());
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Keeps the window invisible from attachment until onSuccess calls show() with products
        // ready.
        hide();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Null when onCreate took the opt-out branch; cancelling it stops onFinish from loading a
        // page after the dialog is gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }
}
