/*
 * Logs in through LoginActivity's views as a user would, then checks UserStore and the server. SMS
 * log-in reads the issued code back from the server, while password log-in uses accounts the
 * server already knows. A second SMS request for the same phone brings up the image-code dialog.
 * Its private key is read by reflection so the test can ask the server for the matching text. The
 * last test covers the local refusals and the server's wrong-code answer.
 */
package com.selronia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.selronia.AppTestBase;
import com.selronia.R;
import com.selronia.common.device.UserStore;
import com.selronia.imagecode.ImageCodeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Log-in by SMS code and by password, the image captcha and the sign-in rules, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

    @Test
    public void smsCodeLogInStoresUserAndUploadsLoginEvent() throws Exception {
        final String phone = "13900000011";
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        type(activity, R.id.et_sign_in_phone, phone);
        click(activity, R.id.tv_sms_code_get);
        TextView getCode = activity.findViewById(R.id.tv_sms_code_get);
        // The button turns into a seconds countdown once the request is accepted, by which time
        // the server holds the code.
        await("SMS code countdown", () -> getCode.getText().toString().contains("秒"));

        type(activity, R.id.et_sign_in_sms_code, server.api.smsCode(phone));
        click(activity, R.id.tv_sign_in);
        await("log-in", activity::isFinishing);
        assertTrue(UserStore.isLoggedIn());
        assertEquals(phone, UserStore.getAccountPhone());
        // The login event must reach the server carrying both the phone and the user id now
        // stored.
        await("login event", () -> server.api.loginInfos().stream()
                .anyMatch(i -> phone.equals(i.get("phone")) && UserStore.getUserId().equals(i.get("userId"))));
    }

    @Test
    public void passwordLogInStoresTheAccount() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        logIn(activity, "13800000002", "pass5678");
        await("log-in", activity::isFinishing);

        assertEquals("10002", UserStore.getUserId());
        // This account comes back with the product-hidden flag Y, and the store keeps it.
        assertEquals("Y", UserStore.getProductHidden());
        assertTrue(UserStore.isLoggedIn());
    }

    @Test
    public void secondSmsCodeAsksForTheImageCode() throws Exception {
        final String phone = "13900000012";
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        type(activity, R.id.et_sign_in_phone, phone);
        click(activity, R.id.tv_sms_code_get);
        await("first SMS code", () -> server.api.smsCode(phone) != null);
        final String first = server.api.smsCode(phone);

        click(activity, R.id.tv_sms_code_get);
        // Waits for both the fragment and its view, since the input and the submit button are
        // looked up in that view.
        await("image code dialog", () -> dialog(activity) != null && dialog(activity).getView() != null);
        ImageCodeDialog dialog = dialog(activity);
        // codeKey is private; reflection reads the key the server files its captcha text under.
        Field key = ImageCodeDialog.class.getDeclaredField("codeKey");
        key.setAccessible(true);
        String text = server.api.captchaText((String) key.get(dialog));
        ((EditText) dialog.getView().findViewById(R.id.dialog_image_code_et)).setText(text);
        dialog.getView().findViewById(R.id.dialog_image_code_submit_tv).performClick();

        // A code that differs from the first shows the second request went through, after which
        // the dialog removes itself.
        await("second SMS code", () -> !first.equals(server.api.smsCode(phone)));
        await("dialog closed", () -> !dialog.isAdded());
    }

    @Test
    public void signInRefusesEmptyPhoneShortPasswordAndWrongCode() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // With nothing typed, the log-in is refused before any request.
        click(activity, R.id.tv_sign_in);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        // Five characters is below the six-character minimum.
        logIn(activity, "13800000001", "abc12");
        assertEquals("密码至少6位", ShadowToast.getTextOfLatestToast());

        // 000000 is sent to the server, which refuses it; the toast comes from that answer, hence
        // the wait.
        click(activity, R.id.tv_sms_code_tab);
        type(activity, R.id.et_sign_in_sms_code, "000000");
        click(activity, R.id.tv_sign_in);
        await("wrong code refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertFalse(UserStore.isLoggedIn());
    }

    private static ImageCodeDialog dialog(LoginActivity activity) {
        // The dialog is a framework Fragment added under the tag image_code; this returns null
        // until it is added.
        return (ImageCodeDialog) activity.getFragmentManager().findFragmentByTag("image_code");
    }
}
