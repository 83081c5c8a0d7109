/*
 * Runs a phone sign-in screen with two modes, SMS code and password, switched by tabs that toggle
 * which input layout is visible. isSmsMode reads that visibility, so the layouts themselves hold
 * the current mode. Text watchers on each input show or hide its clear icon and recolor the
 * get-code and sign-in buttons from length rules on the inputs. Clicks hand work to a
 * LoginPresenter, which can read the inputs back through the LoginView getters and report back
 * through onSmsCodeSent and onLoginSuccess. A non-null countDownTimer means a resend countdown is
 * running, and while it runs the get-code button's color is left alone.
 */
package com.selronia.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hj.util.KeyboardUtils;
import com.hj.util.PreferencesHelper;
import com.selronia.GeneralWebActivity;
import com.selronia.R;
import com.selronia.UrlConfig;
import com.selronia.base.BaseActivity;
import com.selronia.common.device.AnalyticsUtil;
import com.selronia.common.widget.SmsResendTimer;
import com.selronia.login.presenter.LoginPresenter;
import com.selronia.login.view.LoginView;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements LoginView {
    private ImageView navBackIcon;
    /* 验证码登录 tab */
    private TextView smsCodeTab;
    /* 密码登录 tab */
    private TextView passwordTab;

    /* 手机号输入框 */
    private EditText phoneInput;
    /* 手机号输入框的清空按钮 */
    private ImageView phoneClearIcon;

    /* 短信验证码登录layout */
    private RelativeLayout smsCodeLayout;
    /* 验证码输入框 */
    private EditText smsCodeInput;
    /* 验证码输入框的清空按钮 */
    private ImageView smsCodeClearIcon;
    /* 获取验证码 */
    private TextView smsCodeGetButton;

    /* 密码登录layout */
    private RelativeLayout passwordLayout;
    /* 密码输入框 */
    private EditText passwordInput;
    /* 密码输入框的清空按钮 */
    private ImageView passwordClearIcon;
    /* 找回密码 */
    private TextView findPasswordView;

    /* 登录按钮 */
    private TextView signInButton;
    /* 注册协议 */
    private TextView signUpProtocolView;
    /** 用户同意协议 */
    private LinearLayout signUpProtocolLayout;

    /**
     * Created at field initialization with this activity as its view, before any view is looked
     * up; the getters below tolerate that by returning an empty string while their inputs are
     * still null.
     */
    private LoginPresenter presenter = new LoginPresenter(this);

    /* 倒计时 */
    private SmsResendTimer countDownTimer;
    private boolean signingIn = false;

    /**
     * Launched with startActivityForResult so the caller gets requestCode back in its
     * onActivityResult when this screen closes.
     */
    public static void start(Activity activity, int requestCode) {
        Intent starter = new Intent(activity, LoginActivity.class);
        activity.startActivityForResult(starter, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slide-in from the bottom; finish() applies the matching slide-out, so the two calls form
        // a pair.
        overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_slient);
        setContentView(R.layout.login_activity);
        initViews();
    }

    private void initViews() {
        navBackIcon = findViewById(R.id.iv_nav_back);
        navBackIcon.setOnClickListener(this);
        smsCodeTab = findViewById(R.id.tv_sms_code_tab);
        smsCodeTab.setOnClickListener(this);
        // The SMS tab starts selected, matching smsCodeLayout being made visible and
        // passwordLayout hidden below.
        smsCodeTab.setSelected(true);
        passwordTab = findViewById(R.id.tv_password_tab);
        passwordTab.setOnClickListener(this);
        passwordTab.setSelected(false);

        phoneInput = findViewById(R.id.et_sign_in_phone);
        // The phone number gates both the get-code button and the sign-in button, so this watcher
        // refreshes both, unlike the code and password watchers, which refresh only sign-in.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                phoneClearIcon.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                updateSmsCodeButton();
                updateSignInButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Clear icons are looked up after their watchers are registered. That works only because
        // no text is set until the prefill further down, after every view the watchers touch has
        // been assigned.
        phoneClearIcon = findViewById(R.id.iv_phone_clear);
        phoneClearIcon.setOnClickListener(this);
        phoneClearIcon.setVisibility(View.GONE);

        smsCodeLayout = findViewById(R.id.vg_sms_code_layout);
        smsCodeLayout.setVisibility(View.VISIBLE);
        smsCodeInput = findViewById(R.id.et_sign_in_sms_code);
        smsCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                smsCodeClearIcon.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                updateSignInButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        smsCodeGetButton = findViewById(R.id.tv_sms_code_get);
        smsCodeGetButton.setOnClickListener(this);
        // Starts in the disabled color because the phone field is empty at this point; a prefill
        // below recolors it through the phone watcher.
        smsCodeGetButton.setTextColor(getResources().getColor(R.color.colorDisable));

        smsCodeClearIcon = findViewById(R.id.iv_sms_code_clear);
        smsCodeClearIcon.setOnClickListener(this);
        smsCodeClearIcon.setVisibility(View.GONE);

        passwordLayout = findViewById(R.id.vg_password_layout);
        passwordLayout.setVisibility(View.GONE);

        passwordInput = findViewById(R.id.et_sign_in_password);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordClearIcon.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                updateSignInButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passwordClearIcon = findViewById(R.id.iv_password_clear);
        passwordClearIcon.setOnClickListener(this);
        passwordClearIcon.setVisibility(View.GONE);

        findPasswordView = findViewById(R.id.tv_find_password);
        findPasswordView.setOnClickListener(this);
        findPasswordView.setVisibility(View.GONE);

        signInButton = findViewById(R.id.tv_sign_in);
        signInButton.setOnClickListener(this);
        signInButton.setBackgroundResource(R.drawable.bg_main_button_disable);

        signUpProtocolLayout = findViewById(R.id.vg_sign_up_protocol);
        signUpProtocolLayout.setVisibility(View.VISIBLE);
        signUpProtocolView = findViewById(R.id.tv_sign_up_protocol);
        signUpProtocolView.setOnClickListener(this);

        // If a stored phone string is non-empty, it is put into the field. setText fires the phone
        // watcher synchronously, so this must stay after all views are assigned or the watcher
        // would hit null fields.
        String last = PreferencesHelper.getInstance().getString("", "");
        if (!TextUtils.isEmpty(last)) {
            phoneInput.setText(last);
        }
        phoneInput.requestFocus();
        // The soft keyboard is requested 150 ms later through a Handler on the main thread, after
        // focus is requested on the phone field.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showSoftInput(phoneInput);
            }
        }, 150);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_nav_back: { // 返回
                AnalyticsUtil.trackEvent(this, "");
                finish();
                break;
            }
            case R.id.tv_sms_code_tab: { // 验证码登录tab
                AnalyticsUtil.trackEvent(this, "");
                // The two layouts must always have opposite visibility, because isSmsMode infers
                // the mode from smsCodeLayout alone.
                passwordLayout.setVisibility(View.GONE);
                smsCodeLayout.setVisibility(View.VISIBLE);

                passwordTab.setSelected(false);
                smsCodeTab.setSelected(true);
                findPasswordView.setVisibility(View.GONE);

                phoneInput.requestFocus();
                // Both buttons are refreshed, since the phone text or the countdown may have
                // changed while the password tab was showing; the password tab below refreshes
                // only the sign-in button.
                updateSmsCodeButton();
                updateSignInButton();
                break;
            }
            case R.id.tv_password_tab: { // 密码登录tab
                AnalyticsUtil.trackEvent(this, "");
                passwordLayout.setVisibility(View.VISIBLE);
                smsCodeLayout.setVisibility(View.GONE);

                passwordTab.setSelected(true);
                smsCodeTab.setSelected(false);
                findPasswordView.setVisibility(View.VISIBLE);

                phoneInput.requestFocus();
                updateSignInButton();
                break;
            }
            case R.id.iv_phone_clear: { // 清除手机号
                // Clearing through setText fires the watcher, so the icon hides and the buttons
                // recolor without extra calls here.
                phoneInput.setText("");
                break;
            }
            case R.id.tv_sms_code_get: { // 获取验证码
                signingIn = false;
                AnalyticsUtil.trackEvent(this, "");
                // The presenter sends the request; onSmsCodeSent starts the resend countdown.
                presenter.requestSmsCode();
                break;
            }
            case R.id.iv_sms_code_clear: { // 清除验证码
                smsCodeInput.setText("");
                break;
            }
            case R.id.iv_password_clear: { // 清除密码
                passwordInput.setText("");
                break;
            }
            case R.id.tv_find_password: { // 找回密码
                AnalyticsUtil.trackEvent(this, "");
                hideKeyboard();
                openCheckPhone();
                break;
            }
            case R.id.tv_sign_in: { // 登录/注册
                signingIn = true;
                if (isSmsMode()) {
                    AnalyticsUtil.trackEvent(this, "");
                } else {
                    AnalyticsUtil.trackEvent(this, "");
                }
                hideKeyboard();
                // The current mode decides which credential the presenter should use, the SMS code
                // or the password.
                presenter.login(isSmsMode());
                break;
            }
            case R.id.tv_sign_up_protocol: { // 注册协议
                if (isSmsMode()) {
                    AnalyticsUtil.trackEvent(this, "");
                } else {
                    AnalyticsUtil.trackEvent(this, "");
                }
                hideKeyboard();
                GeneralWebActivity.start(this, UrlConfig.getUserAgreementUrl());
                break;
            }
        }
    }

    /* 找回密码时，跳转到校验身份页面 */
    private void openCheckPhone() {
        // Passes whatever is in the phone field, which may be empty or shorter than 11 characters.
        CheckPhoneActivity.start(this, getPhone());
    }

    private boolean isSmsMode() {
        // Visible SMS layout means SMS mode; anything else, including INVISIBLE, counts as
        // password mode.
        return smsCodeLayout.getVisibility() == View.VISIBLE;
    }

    private void updateSmsCodeButton() {
        // Only the length is checked, not whether the characters are digits. For example, 11
        // characters give colorPrimary and 10 give colorDisable. While a countdown runs the color
        // is left to the timer.
        if (countDownTimer == null) { // 如果正在倒计时，不要影响界面
            String phone = getPhone();
            if (phone != null && phone.length() == 11) {
                smsCodeGetButton.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                smsCodeGetButton.setTextColor(getResources().getColor(R.color.colorDisable));
            }
        }
    }

    private void updateSignInButton() {
        boolean valid;
        String phone = getPhone();
        // SMS mode needs exactly 6 code characters; password mode needs at least 6. For example,
        // code "12345" or password "abc12" gives the disabled background, while "123456" or
        // "abc1234" with an 11-character phone gives the enabled one.
        boolean phoneValid = phone != null && phone.length() == 11;

        if (isSmsMode()) {
            String code = getSmsCode();
            valid = code != null && code.length() == 6 && phoneValid;
        } else {
            String password = getPassword();
            valid = password != null && password.length() >= 6 && phoneValid;
        }

        if (valid) {
            signInButton.setBackgroundResource(R.drawable.bg_main_button_enable);
        } else {
            signInButton.setBackgroundResource(R.drawable.bg_main_button_disable);
        }
    }

    @Override
    public String getPhone() {
        // Never returns null: a missing view or text gives an empty string, so callers can take
        // length() directly.
        return phoneInput != null && phoneInput.getText() != null ? phoneInput.getText().toString() : "";
    }

    @Override
    public String getSmsCode() {
        return smsCodeInput != null && smsCodeInput.getText() != null ? smsCodeInput.getText().toString() : "";
    }

    @Override
    public String getPassword() {
        return passwordInput != null && passwordInput.getText() != null ? passwordInput.getText().toString() : "";
    }

    @Override
    public void onSmsCodeSent() {
        startCountDown();
    }

    @Override
    public void onLoginSuccess() {
        // Clears the push SDK's notifications for this app before closing the screen.
        MiPushClient.clearNotification(this);
        finish();
    }

    /**
     * 开始倒计时
     */
    private void startCountDown() {
        // The timer is built around the get-code button. Overriding onFinish sets the field back
        // to null, which lets updateSmsCodeButton recolor the button again once the countdown
        // ends.
        countDownTimer = new SmsResendTimer(smsCodeGetButton) {
            @Override
            public void onFinish() {
                super.onFinish();
                countDownTimer = null;
            }
        };
        countDownTimer.start();
    }

    /**
     * 取消倒计时
     */
    private void cancelCountDown() {
        // Cancelling and nulling stops timer callbacks from touching the button after the activity
        // is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground, including when the
        // agreement or check-phone page opens.
        KeyboardUtils.hideSoftInput(this);
    }

    @Override
    protected void onDestroy() {
        cancelCountDown();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the exit slide-out replaces the default close animation.
        overridePendingTransition(R.anim.slide_slient, R.anim.slide_bottom_out);
    }
}
