/*
 * Sends an SMS code to a phone and handles the image-code challenge the server may answer with.
 * send(phone) stores the number and posts it. If the reply fails with code 1006, it fetches an
 * image, decodes it from base64 and shows it in a reused ImageCodeDialog. Submitting the dialog
 * resends the same stored phone with the entered code and its key, and refresh fetches another
 * image. Success closes the dialog if it is shown and calls the callback. The phone field is
 * shared state, so a later send(phone) changes the number a pending dialog resends.
 */
package com.selronia.login.presenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.lzy.okgo.request.PostRequest;
import com.selronia.common.config.ApiUrls;
import com.selronia.common.device.net.HttpHelper;
import com.selronia.imagecode.ImageCodeDialog;

/**
 * 发送短信验证码；服务端要图形验证码（1006）时先弹出 ImageCodeDialog，输入后带着它再发
 */
public class SmsCodeSender {

    public interface Callback {
        void onSmsCodeSent();
    }

    private final Activity activity;
    private final Callback callback;
    private ImageCodeDialog imageCodeDialog;
    private String phone;

    public SmsCodeSender(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void send(String phone) {
        this.phone = phone;
        send(null, null);
    }

    /**
     * A null imageCode marks the first attempt; codeKey is sent only together with an image code.
     */
    private void send(final String imageCode, String codeKey) {
        PostRequest request = HttpHelper.postRequest(ApiUrls.memberUrl("/user/sendSmsCode"))
                .params("phone", phone, new boolean[0]);
        if (imageCode != null) {
            request.params("imageCode", imageCode, new boolean[0]).params("codeKey", codeKey, new boolean[0]);
        }
        // The anonymous callback captures imageCode, which is how onFailure tells a first 1006
        // from one after a wrong image code.
        request.execute(new MemberCallback() {
            @Override
            protected void onSuccess(JsonObject data) {
                // isAdded avoids dismissing a dialog that is not showing; the state-loss variant
                // lets the dismiss go through even after the activity has saved its state.
                if (imageCodeDialog != null && imageCodeDialog.isAdded()) {
                    imageCodeDialog.dismissAllowingStateLoss();
                }
                callback.onSmsCodeSent();
            }

            @Override
            protected void onFailure(String code, String message) {
                // 第一次要图形验证码时不提示；输错时提示并换一张
                if (imageCode != null || !"1006".equals(code)) {
                    super.onFailure(code, message);
                }
                if ("1006".equals(code)) {
                    loadImageCode();
                }
            }
        });
    }

    private void loadImageCode() {
        HttpHelper.getRequest(ApiUrls.memberUrl("/user/imageCode")).execute(new MemberCallback() {
            @Override
            protected void onSuccess(JsonObject data) {
                // The image arrives base64-encoded in data.image, and codeKey identifies it for
                // the later resend.
                byte[] png = Base64.decode(optString(data, "image"), Base64.DEFAULT);
                showImageCode(BitmapFactory.decodeByteArray(png, 0, png.length), optString(data, "codeKey"));
            }
        });
    }

    private void showImageCode(Bitmap bitmap, String key) {
        // The reply can arrive after the user has left the screen; in that case no dialog is
        // shown.
        if (activity.isFinishing()) {
            return;
        }
        // The dialog and its listener are built once, and later challenges only swap the image and
        // key.
        if (imageCodeDialog == null) {
            imageCodeDialog = new ImageCodeDialog();
            imageCodeDialog.setListener(new ImageCodeDialog.ImageCodeListener() {
                @Override
                public void onSubmit(String code, String key) {
                    // The key passed back is the one set with the image the user answered, so the
                    // server can match the code to it.
                    send(code, key);
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onRefresh() {
                    loadImageCode();
                }
            });
        }
        imageCodeDialog.setImageCode(bitmap, key);
        // Shown again for each challenge under the same tag.
        imageCodeDialog.show(activity.getFragmentManager(), "image_code");
    }
}
