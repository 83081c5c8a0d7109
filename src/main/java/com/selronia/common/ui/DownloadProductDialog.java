/*
 * Shows a full-screen dialog with a "downloading" tip and, when enabled, a list of products
 * fetched from the retention product API, where each row opens its product in the host web
 * activity. The three setters must run before the first show(), because onCreate reads tipText,
 * loadProducts and position only once. A tap on the backdrop dismisses the dialog, while taps
 * inside the container are swallowed. With products enabled, a non-empty result makes the content
 * area visible and binds one row per product; an empty result or a failure leaves the content area
 * as the layout defines it.
 */
package com.selronia.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hj.uikit.catcherrlayout.adapter.CommonAdapter;
import com.hj.util.StringUtils;
import com.selronia.GeneralWebActivity;
import com.selronia.R;
import com.selronia.common.api.ApiCallback;
import com.selronia.common.api.RetainProductApi;
import com.selronia.common.device.ActivityUtils;
import com.selronia.common.device.AnalyticsUtil;
import com.selronia.common.entity.ProductRetainEntity;

import java.util.List;

/**
 * @Description 下载产品弹出框
 */
public class DownloadProductDialog extends Dialog {
    private ListView productList;
    private LinearLayout contentLayout;
    /**
     * Fixed when the dialog object is created and sent along with the product request.
     */
    private final String timestamp = String.valueOf(System.currentTimeMillis());
    private String position;
    /**
     * False by default, so no request is made unless setLoadProducts(true) is called before
     * show().
     */
    private boolean loadProducts;
    private String tipText;

    public DownloadProductDialog(Context context,
            int themeResId) {
        super(context, themeResId);
    }

    public DownloadProductDialog(Context context) {
        this(context, R.style.full_screen_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_product_dialog);

        // Root backdrop: any tap that reaches it closes the dialog.
        findViewById(R.id.vg_download_dialog_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // This empty listener consumes taps on the inner container, so they do not fall through to
        // the root and dismiss the dialog.
        findViewById(R.id.vg_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        ActivityUtils.setupWindow(getWindow());

        contentLayout = (LinearLayout) findViewById(R.id.vg_download_content);
        productList = (ListView) findViewById(R.id.lv_products);
        TextView tipTextView = (TextView) findViewById(R.id.tv_tip);
        // tipText is joined to a fixed suffix here, so it has to be set before show(); onCreate
        // does not read it again.
        tipTextView.setText(this.tipText + "正在下载，请稍后...");

        if (loadProducts) {
            RetainProductApi.getRetainProducts(this.timestamp, this.position, new ApiCallback<List<ProductRetainEntity>>() {
                @Override
                public void onSuccess(List<ProductRetainEntity> result) {
                    if (result != null && result.size() > 0) {
                        contentLayout.setVisibility(View.VISIBLE);
                        // One row per product in result, inflated from the item layout and filled
                        // by convert.
                        productList.setAdapter(new CommonAdapter<ProductRetainEntity>(getContext(), result) {
                            @Override
                            public int getLayoutId() {
                                return R.layout.download_product_dialog_item;
                            }

                            @Override
                            public void convert(ViewHolder holder, final ProductRetainEntity item, final int position) {
                                if (item != null) {
                                    // The same placeholder image is shown while loading, when logo
                                    // is null and when loading fails.
                                    Glide.with(DownloadProductDialog.this.getContext()).load(item.logo).placeholder(R.drawable.icon_placeholder_logo).fallback(R.drawable.icon_placeholder_logo).error(R.drawable.icon_placeholder_logo).into(
                                            (ImageView) holder.findView(R.id.iv_logo));

                                    holder.setText(R.id.tv_name, item.name);
                                    holder.setText(R.id.tv_price, item.limit);
                                    // Fills the rate_and_loan_time string resource with the item's
                                    // rate and loanTime.
                                    holder.setText(R.id.tv_rate_and_loan_time, StringUtils
                                            .getString(R.string.rate_and_loan_time, item.rate, item.loanTime));

                                    holder.setOnClickListener(R.id.vg_container_download,
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Activity activity = ActivityUtils.getActivity(DownloadProductDialog.this.getContext());
                                                    if (activity instanceof GeneralWebActivity) {
                                                        GeneralWebActivity generalWebActivity = (GeneralWebActivity) activity;
                                                        String productUrl = item.address; //网页地址
                                                        String productCategory = String.valueOf(item.id);
                                                        String productName = item.name;//产品名称
                                                        //click埋点：第几个按钮+pid+linkSeqId
                                                        String clickEventId = "" + (position + 1) + "" + productCategory + "" + item.linkSeqId;
                                                        AnalyticsUtil.trackEvent(activity, clickEventId);
                                                        // The same click id is sent both to analytics and
                                                        // with the page load.
                                                        generalWebActivity.loadPageWithClickEvent(productUrl, null, productCategory,
                                                                productName, clickEventId);
                                                    }
                                                    // Runs whether or not the host is a
                                                    // GeneralWebActivity, so any tap on a row closes the
                                                    // dialog.
                                                    DownloadProductDialog.this.dismiss();
                                                }
                                            });
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailure(String errorCode, String message) {
                }
            });
        }
    }

    @Override
    public void show() {
        super.show();
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setLoadProducts(boolean loadProducts) {
        this.loadProducts = loadProducts;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
    }
}
