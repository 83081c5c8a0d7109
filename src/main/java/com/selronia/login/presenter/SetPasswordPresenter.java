/*
 * Last step of password recovery. It reads both password fields from SetPasswordView and checks
 * length and equality locally. It then posts the phone, SMS code, serial number and new password
 * to the member setPassword endpoint. The view is told only on a successful reply; failures get
 * MemberCallback's default toast.
 */
package com.selronia.login.presenter;

import com.google.gson.JsonObject;
import com.hj.util.ToastUtils;
import com.selronia.common.config.ApiUrls;
import com.selronia.common.device.net.HttpHelper;
import com.selronia.login.view.SetPasswordView;

/**
 * 找回密码的最后一步：用校验手机号得到的流水号设置新密码
 */
public class SetPasswordPresenter {
    private final SetPasswordView view;

    public SetPasswordPresenter(SetPasswordView view) {
        this.view = view;
    }

    /**
     * 与确定按钮的规则相同：两次密码都至少 6 位，且须一致
     */
    public void submitPassword(String phone, String code, String serialNumber) {
        String password = view.getFirstPassword();
        if (!MemberCallback.checkPassword(password)) {
            return;
        }
        // password cannot be null here because checkPassword rejects null, so this equals call
        // cannot throw; a null confirmation just compares unequal.
        if (!password.equals(view.getConfirmPassword())) {
            ToastUtils.show("两次输入的密码不一致");
            return;
        }
        HttpHelper.postRequest(ApiUrls.memberUrl("/user/setPassword"))
                .params("phone", phone, new boolean[0])
                .params("smsCode", code, new boolean[0])
                .params("serialNumber", serialNumber, new boolean[0])
                .params("password", password, new boolean[0])
                .execute(new MemberCallback() {
                    @Override
                    protected void onSuccess(JsonObject data) {
                        view.onPasswordSet();
                    }
                });
    }
}
