package com.selronia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.selronia.AppTestBase;
import com.selronia.R;
import com.selronia.common.device.UserStore;
import com.selronia.common.entity.User;
import com.selronia.imagecode.ImageCodeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Log-in by SMS code and by password, the image captcha and the sign-in rules, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

    @Test
    public void smsCodeLogInStoresUserNotifiesAndUploadsLoginEvent() throws Exception {
        final String phone = "13900000011";
        final List<User> logins = new ArrayList<>();
        LoginStateListener listener = new LoginStateListener() {
            @Override
            public void onLogin(User user) {
                logins.add(user);
            }

            @Override
            public void onLogout() {
            }
        };
        LoginStateNotifier.getInstance().addListener(listener);
        try {
            LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
            type(activity, R.id.et_sign_in_phone, phone);
            click(activity, R.id.tv_sms_code_get);
            await("log-in", () -> server.api.smsCode(phone) != null);
            assertTrue(((TextView) activity.findViewById(R.id.tv_sms_code_get)).getText().toString().contains("秒"));

            type(activity, R.id.et_sign_in_sms_code, server.api.smsCode(phone));
            click(activity, R.id.tv_sign_in);
            await("log-in", activity::isFinishing);

            assertTrue(UserStore.isLoggedIn());
            assertEquals(phone, UserStore.getAccountPhone());
            assertEquals(1, logins.size());
            assertEquals(UserStore.getUserId(), logins.get(0).userId);
            await("log-in", () -> !server.api.loginInfos().isEmpty());
            Map<String, String> info = server.api.loginInfos().get(0);
            assertEquals(phone, info.get("phone"));
            assertEquals(UserStore.getUserId(), info.get("userId"));
        } finally {
            LoginStateNotifier.getInstance().removeListener(listener);
        }
    }

    @Test
    public void passwordLogInStoresTheAccount() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        click(activity, R.id.tv_password_tab);
        type(activity, R.id.et_sign_in_phone, "13800000002");
        type(activity, R.id.et_sign_in_password, "pass5678");
        click(activity, R.id.tv_sign_in);
        await("log-in", activity::isFinishing);

        assertEquals("10002", UserStore.getUserId());
        assertEquals("Y", UserStore.getProductHidden());
        assertTrue(UserStore.isLoggedIn());
    }

    @Test
    public void secondSmsCodeAsksForTheImageCode() throws Exception {
        final String phone = "13900000012";
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        type(activity, R.id.et_sign_in_phone, phone);
        click(activity, R.id.tv_sms_code_get);
        await("log-in", () -> server.api.smsCode(phone) != null);
        final String first = server.api.smsCode(phone);

        click(activity, R.id.tv_sms_code_get);
        await("log-in", () -> dialog(activity) != null && dialog(activity).getView() != null);
        ImageCodeDialog dialog = dialog(activity);
        Field key = ImageCodeDialog.class.getDeclaredField("codeKey");
        key.setAccessible(true);
        String text = server.api.captchaText((String) key.get(dialog));
        ((EditText) dialog.getView().findViewById(R.id.dialog_image_code_et)).setText(text);
        dialog.getView().findViewById(R.id.dialog_image_code_submit_tv).performClick();

        await("log-in", () -> !first.equals(server.api.smsCode(phone)));
        await("log-in", () -> !dialog.isAdded());
    }

    @Test
    public void signInRefusesEmptyPhoneShortPasswordAndWrongCode() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        click(activity, R.id.tv_sign_in);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        click(activity, R.id.tv_password_tab);
        type(activity, R.id.et_sign_in_phone, "13800000001");
        type(activity, R.id.et_sign_in_password, "abc12");
        click(activity, R.id.tv_sign_in);
        assertEquals("密码至少6位", ShadowToast.getTextOfLatestToast());

        click(activity, R.id.tv_sms_code_tab);
        type(activity, R.id.et_sign_in_sms_code, "000000");
        click(activity, R.id.tv_sign_in);
        await("log-in", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertFalse(UserStore.isLoggedIn());
    }

    private static ImageCodeDialog dialog(LoginActivity activity) {
        return (ImageCodeDialog) activity.getFragmentManager().findFragmentByTag("image_code");
    }
}
