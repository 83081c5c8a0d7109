/*
 * Lets the user enter a new password twice and submit it together with the phone, code and serial
 * number passed in by the launching screen. Two text watchers toggle the clear icons and recolor
 * the confirm button from password length. On confirm, the presenter gets the three extras as
 * arguments and can read both passwords back through the view getters. On success, onPasswordSet
 * opens the main screen.
 */
package com.selronia.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selronia.R;
import com.selronia.base.BaseActivity;
import com.selronia.common.device.AnalyticsUtil;
import com.selronia.login.presenter.SetPasswordPresenter;
import com.selronia.login.view.SetPasswordView;
import com.selronia.main.MainActivity;

/**
 * 设置密码页面
 */
public class SetPasswordActivity extends BaseActivity implements SetPasswordView {
    /* 第一次输入密码 */
    private EditText firstPasswordInput;
    /* 第一次输入的密码清空按钮 */
    private ImageView firstPasswordClearIcon;

    /* 确认密码输入框 */
    private EditText confirmPasswordInput;
    /* 确认密码输入框的清空按钮 */
    private ImageView confirmPasswordClearIcon;

    /* 确定按钮 */
    private TextView confirmButton;

    /**
     * Read from the launch intent in onCreate and passed unchanged to the presenter; each stays
     * null if its extra is missing.
     */
    private String phone;
    private String code;
    private String serialNumber;

    private SetPasswordPresenter presenter = new SetPasswordPresenter(this);

    /**
     * The extra keys used here must match the ones read back in onCreate.
     */
    public static void start(Context context, String phone, String code, String serialNumber) {
        Intent starter = new Intent(context, SetPasswordActivity.class);
        starter.putExtra("phone", phone);
        starter.putExtra("code", code);
        starter.putExtra("serialNumber", serialNumber);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        setTitleText("");

        initViews();

        // The extras are only read on the confirm click, so reading them after initViews is fine.
        if (getIntent() != null) {
            phone = getIntent().getStringExtra("phone");
            code = getIntent().getStringExtra("code");
            serialNumber = getIntent().getStringExtra("serialNumber");
        }
    }

    private void initViews() {
        firstPasswordInput = findViewById(R.id.et_first_password);
        firstPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                firstPasswordClearIcon.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                updateConfirmButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        firstPasswordClearIcon = findViewById(R.id.iv_first_password_clear);

        confirmPasswordInput = findViewById(R.id.et_confirm_password);
        confirmPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                confirmPasswordClearIcon.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                updateConfirmButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        confirmPasswordClearIcon = findViewById(R.id.iv_confirm_password_clear);

        confirmButton = findViewById(R.id.tv_set_password_ok);
        // Starts with the disabled look because both fields are empty; the watchers switch it once
        // both reach the length rule.
        confirmButton.setBackgroundResource(R.drawable.bg_main_button_disable);

        firstPasswordClearIcon.setOnClickListener(this);
        confirmPasswordClearIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_first_password_clear: { // 第一次输入密码的清除按钮
                firstPasswordInput.setText("");
                break;
            }
            case R.id.iv_confirm_password_clear: { // 确认密码的清除按钮
                confirmPasswordInput.setText("");
                break;
            }
            case R.id.tv_set_password_ok: { // 点击完成
                AnalyticsUtil.trackEvent(this, "");
                // The passwords are not passed here; the presenter reads them through
                // getFirstPassword and getConfirmPassword.
                presenter.submitPassword(phone, code, serialNumber);
                break;
            }
        }
    }

    private void updateConfirmButton() {
        String first = getFirstPassword();
        String confirm = getConfirmPassword();
        // Both fields need at least 6 characters. For example, 6 and 8 characters give the enabled
        // background, while 5 in either field gives the disabled one.
        boolean valid = first != null && first.length() >= 6 && confirm != null && confirm.length() >= 6;
        if (valid) {
            confirmButton.setBackgroundResource(R.drawable.bg_main_button_enable);
        } else {
            confirmButton.setBackgroundResource(R.drawable.bg_main_button_disable);
        }
    }

    @Override
    public String getFirstPassword() {
        // Returns an empty string rather than null when the view or its text is missing.
        return firstPasswordInput != null && firstPasswordInput.getText() != null ? firstPasswordInput.getText().toString() : "";
    }

    @Override
    public String getConfirmPassword() {
        return confirmPasswordInput != null && confirmPasswordInput.getText() != null ? confirmPasswordInput.getText().toString() : "";
    }

    @Override
    public void onPasswordSet() {
        // Opens the main screen once the presenter reports the password as set.
        MainActivity.start(this);
    }

    @Override
    protected void onTitleBackClick(View view) {
        // Records the back-tap event before the base class handles the back action.
        AnalyticsUtil.trackEvent(this, "");
        super.onTitleBackClick(view);
    }
}
