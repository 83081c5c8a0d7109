/*
 * Drives the login screen through the LoginView interface. It reads phone, code or password from
 * the view, validates them with MemberCallback's rules and posts to either the code-login or
 * password-login endpoint. Requesting a code goes through a lazily created SmsCodeSender, which
 * reports back via view.onSmsCodeSent. On a successful reply it writes the token, user id and
 * phone to UserStore and notifies listeners with a User built from the reply. It then uploads a
 * login event with a fresh random id and tells the view last.
 */
package com.selronia.login.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.lzy.okgo.request.PostRequest;
import com.selronia.collect.LoginEventUploader;
import com.selronia.common.config.ApiUrls;
import com.selronia.common.device.UserStore;
import com.selronia.common.device.net.HttpHelper;
import com.selronia.common.entity.User;
import com.selronia.login.LoginStateNotifier;
import com.selronia.login.view.LoginView;

import java.util.UUID;

/**
 * 登录：获取验证码，验证码登录或密码登录。登录成功后保存用户、通知登录、上报登录事件
 */
public class LoginPresenter {
    private final LoginView view;
    private SmsCodeSender smsCodeSender;

    public LoginPresenter(LoginView view) {
        this.view = view;
    }

    public void requestSmsCode() {
        String phone = view.getPhone();
        if (!MemberCallback.checkPhone(phone)) {
            return;
        }
        // Created once on first use and kept, so its image-code dialog and stored phone persist
        // across requests.
        if (smsCodeSender == null) {
            // The view must also be an Activity, because the sender shows its dialog through one;
            // any other LoginView fails this cast with a ClassCastException.
            smsCodeSender = new SmsCodeSender((Activity) view, new SmsCodeSender.Callback() {
                @Override
                public void onSmsCodeSent() {
                    view.onSmsCodeSent();
                }
            });
        }
        smsCodeSender.send(phone);
    }

    /**
     * 与登录按钮的规则相同：手机号 11 位，验证码 6 位，密码至少 6 位
     *
     * @param smsMode true 为验证码登录，false 为密码登录
     */
    public void login(boolean smsMode) {
        final String phone = view.getPhone();
        if (!MemberCallback.checkPhone(phone)) {
            return;
        }
        PostRequest request;
        if (smsMode) {
            String code = view.getSmsCode();
            if (!MemberCallback.checkSmsCode(code)) {
                return;
            }
            request = HttpHelper.postRequest(ApiUrls.memberUrl("/user/loginByCode"))
                    .params("smsCode", code, new boolean[0]);
        } else {
            String password = view.getPassword();
            if (!MemberCallback.checkPassword(password)) {
                return;
            }
            request = HttpHelper.postRequest(ApiUrls.memberUrl("/user/loginByPassword"))
                    .params("password", password, new boolean[0]);
        }
        // The phone is added here for both modes, after the mode-specific code or password
        // parameter.
        request.params("phone", phone, new boolean[0]).execute(new MemberCallback() {
            @Override
            protected void onSuccess(JsonObject data) {
                onLoggedIn(data, phone);
            }
        });
    }

    private void onLoggedIn(JsonObject data, String phone) {
        User user = new User();
        user.token = MemberCallback.optString(data, "token");
        user.userId = MemberCallback.optString(data, "userId");
        String mobilePhone = MemberCallback.optString(data, "phone");
        // A missing or empty phone in the reply falls back to the number the user typed.
        user.mobilePhone = TextUtils.isEmpty(mobilePhone) ? phone : mobilePhone;

        // These writes happen before notifyLogin is called below.
        UserStore.setUserToken(user.token);
        UserStore.setAccountPhone(user.mobilePhone);
        UserStore.setUserId(user.userId);
        // Only a non-empty value overwrites the stored setting; an absent field leaves the
        // previous one in place.
        String productHidden = MemberCallback.optString(data, "productHidden");
        if (!TextUtils.isEmpty(productHidden)) {
            UserStore.setProductHidden(productHidden);
        }

        LoginStateNotifier.getInstance().notifyLogin(user);
        // Each login gets a new random UUID string as its event id.
        LoginEventUploader.INSTANCE.uploadLoginEvent(UUID.randomUUID().toString());
        view.onLoginSuccess();
    }
}
