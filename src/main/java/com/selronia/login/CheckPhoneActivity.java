/*
 * Password-recovery screen that checks a phone number against an SMS code before moving on to
 * setting a new password. Tapping the get-code view validates the phone and hands it to an
 * SmsCodeSender. That sender's callback starts the button countdown only once the server accepts
 * the send. Tapping next validates both fields locally and posts them to the member checkPhone
 * endpoint. On success it opens SetPasswordActivity with the phone, the code and the returned
 * serialNumber, then closes itself.
 */
package com.selronia.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.hj.uikit.VerificationCodeView;
import com.selronia.R;
import com.selronia.base.BaseActivity;
import com.selronia.common.config.ApiUrls;
import com.selronia.common.device.net.HttpHelper;
import com.selronia.login.presenter.MemberCallback;
import com.selronia.login.presenter.SmsCodeSender;

/**
 * 找回密码：用短信验证码校验手机号，通过后去设置新密码
 */
public class CheckPhoneActivity extends BaseActivity {
    private EditText phoneInput;
    private EditText smsCodeInput;
    /* 获取验证码（带倒计时） */
    private VerificationCodeView smsCodeGetButton;

    /**
     * Created together with the activity, so the same sender and its image-code dialog are reused
     * on every tap. The countdown starts only after a successful send, not on the tap itself.
     */
    private final SmsCodeSender smsCodeSender = new SmsCodeSender(this, new SmsCodeSender.Callback() {
        @Override
        public void onSmsCodeSent() {
            smsCodeGetButton.startTimer();
        }
    });

    public static void start(Context context, String phone) {
        Intent starter = new Intent(context, CheckPhoneActivity.class);
        starter.putExtra("phone", phone);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_phone);
        setTitleText(getString(R.string.login_find_password));

        phoneInput = findViewById(R.id.et_check_phone);
        smsCodeInput = findViewById(R.id.et_check_sms_code);
        smsCodeGetButton = findViewById(R.id.tv_check_sms_code_get);
        smsCodeGetButton.setOnClickListener(this);
        findViewById(R.id.tv_check_phone_next).setOnClickListener(this);

        // The phone extra is optional; when it is absent the field stays empty.
        if (getIntent() != null && getIntent().getStringExtra("phone") != null) {
            phoneInput.setText(getIntent().getStringExtra("phone"));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_check_sms_code_get: { // 获取验证码
                String phone = phoneInput.getText().toString();
                // checkPhone shows its own toast on failure, so an invalid number just sends
                // nothing.
                if (MemberCallback.checkPhone(phone)) {
                    smsCodeSender.send(phone);
                }
                break;
            }
            case R.id.tv_check_phone_next: { // 下一步
                hideKeyboard();
                checkPhone();
                break;
            }
        }
    }

    private void checkPhone() {
        final String phone = phoneInput.getText().toString();
        final String code = smsCodeInput.getText().toString();
        // Both checks run before any request. Because of short-circuiting, a bad phone stops here
        // and the code check and its toast never run.
        if (!MemberCallback.checkPhone(phone) || !MemberCallback.checkSmsCode(code)) {
            return;
        }
        HttpHelper.postRequest(ApiUrls.memberUrl("/user/checkPhone"))
                .params("phone", phone, new boolean[0])
                .params("smsCode", code, new boolean[0])
                .execute(new MemberCallback() {
                    @Override
                    protected void onSuccess(JsonObject data) {
                        // serialNumber is "" when the reply lacks it, since optString turns a
                        // missing or null field into "".
                        SetPasswordActivity.start(CheckPhoneActivity.this, phone, code,
                                optString(data, "serialNumber"));
                        // Closing this screen after the hand-off means Back from the new screen
                        // does not return to the phone check.
                        finish();
                    }
                });
    }
}
