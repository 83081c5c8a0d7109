/*
 * Base OkGo string callback for member API calls. It parses the body, takes out the data object
 * and hands it to the subclass's onSuccess. Parse errors and network errors both end in onFailure,
 * which by default toasts the message. The static helpers read text fields and check phone, SMS
 * code and password, toasting and returning false on a bad value so callers can simply return.
 */
package com.selronia.login.presenter;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hj.util.ToastUtils;
import com.lzy.okgo.callback.StringCallback;

/**
 * 会员接口的应答：成功（respCode 已由 HttpHelper 筛过）时交出 data，失败时默认提示服务端的说明；
 * 以及手机号、验证码、密码的输入规则
 */
public abstract class MemberCallback extends StringCallback {

    @Override
    public void onSuccess(String body) {
        JsonElement data;
        try {
            // A body that is not JSON, or whose top level is not an object, throws here and goes
            // to onFailure instead of reaching the subclass.
            data = JsonParser.parseString(body).getAsJsonObject().get("data");
        } catch (RuntimeException e) {
            onFailure("networkLibrary_1000", "数据格式错误");
            return;
        }
        // A missing, null or non-object data field becomes an empty object, so subclasses never
        // get null and optString on it returns "".
        onSuccess(data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject());
    }

    @Override
    public void onError(Exception e, String code, String message) {
        onFailure(code, message);
    }

    protected abstract void onSuccess(JsonObject data);

    /**
     * Subclasses can override this to replace the default toast, as SmsCodeSender does for code
     * 1006.
     */
    protected void onFailure(String code, String message) {
        ToastUtils.show(message);
    }

    /** data 里的文本字段，没有时为 "" */
    public static String optString(JsonObject data, String key) {
        JsonElement value = data.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** 手机号为 11 位；不符时提示并返回 false */
    public static boolean checkPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show("请输入手机号");
            return false;
        }
        // Only the length is checked, so any 11 characters pass, for example "123456789ab".
        if (phone.length() != 11) {
            ToastUtils.show("请输入正确的手机号");
            return false;
        }
        return true;
    }

    /** 验证码为 6 位；不符时提示并返回 false */
    public static boolean checkSmsCode(String code) {
        // Null fails here, as does any other length, so "12345" and "1234567" are both rejected.
        if (code == null || code.length() != 6) {
            ToastUtils.show("请输入6位验证码");
            return false;
        }
        return true;
    }

    /** 密码至少 6 位；不符时提示并返回 false */
    public static boolean checkPassword(String password) {
        // There is only a lower bound: any string of six or more characters passes.
        if (password == null || password.length() < 6) {
            ToastUtils.show("密码至少6位");
            return false;
        }
        return true;
    }
}
