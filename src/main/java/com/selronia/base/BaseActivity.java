/*
 * Base activity shared by the app's pages. It wires the title bar's back button after each
 * setContentView and fills the title text when the layout has one. It also keeps one lazily
 * created, non-cancelable progress dialog and hides the soft keyboard. Foreground and background
 * hooks are left empty for subclasses.
 */
package com.selronia.base;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.hj.util.KeyboardUtils;
import com.selronia.R;

/**
 * 页面基类：标题栏（返回、标题）、加载框、隐藏键盘、前后台回调
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Created on the first showLoading and reused; it is dismissed in onDestroy.
     */
    private ProgressDialog loadingDialog;

    /* 布局里有标题栏（layout_title_bar）时，给返回按钮设置点击 */
    @Override
    public void onContentChanged() {
        // onContentChanged runs after every setContentView, so any layout with the back view id
        // gets its click wired with no subclass code.
        super.onContentChanged();
        View back = findViewById(R.id.iv_title_back);
        if (back != null) {
            back.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Subclasses that override onClick must call super, or the back button stops working.
        if (v.getId() == R.id.iv_title_back) {
            onTitleBackClick(v);
        }
    }

    /** 标题栏返回 */
    protected void onTitleBackClick(View view) {
        // Default back behaviour; BaseWebActivity overrides it to walk web history first.
        finish();
    }

    protected void setTitleText(String text) {
        // The title view is optional; a layout without it silently ignores the text.
        TextView titleView = findViewById(R.id.tv_title_text);
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void showLoading() {
        // The dialog is not shown for a finishing activity, whose window is going away.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            // Not cancelable, so only hideLoading closes it; every showLoading needs a matching
            // hideLoading.
            loadingDialog.setCancelable(false);
        }
        // Repeated calls keep a single dialog on screen.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void hideKeyboard() {
        KeyboardUtils.hideSoftInput(this);
    }

    /** 应用从后台回到前台（WYApp 调用），子类按需覆盖 */
    public void onAppForeground() {
    }

    /** 应用从前台退到后台（WYApp 调用），子类按需覆盖 */
    public void onAppBackground() {
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window is torn down.
        hideLoading();
        super.onDestroy();
    }
}
