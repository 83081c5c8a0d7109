/*
 * Walks the find-password flow screen by screen, building each next activity from the intent the
 * previous one started, so whatever that intent carries reaches the next screen as in the app. The
 * SMS code is read back from the server once it is issued. A mismatched confirmation is refused
 * before any request is sent. The new password is then used for an ordinary log-in.
 */
package com.selronia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selronia.AppTestBase;
import com.selronia.R;
import com.selronia.common.device.UserStore;
import com.selronia.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Find password: LoginActivity -> CheckPhoneActivity -> SetPasswordActivity -> MainActivity, then log in with it. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest extends AppTestBase {

    @Test
    public void checkPhoneThenSetPasswordThenLogInWithIt() throws Exception {
        final String phone = "13800000001";
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // The find-password link is on the password tab, so that tab is selected and the phone
        // typed before tapping it.
        click(login, R.id.tv_password_tab);
        type(login, R.id.et_sign_in_phone, phone);
        click(login, R.id.tv_find_password);
        Intent toCheck = shadowOf(login).getNextStartedActivity();
        assertEquals(CheckPhoneActivity.class.getName(), toCheck.getComponent().getClassName());

        CheckPhoneActivity check = Robolectric.buildActivity(CheckPhoneActivity.class, toCheck).setup().get();
        click(check, R.id.tv_check_sms_code_get);
        // The code is issued asynchronously, so the test waits until the server holds one for this
        // phone.
        await("find password", () -> server.api.smsCode(phone) != null);
        type(check, R.id.et_check_sms_code, server.api.smsCode(phone));
        click(check, R.id.tv_check_phone_next);
        await("find password", () -> shadowOf(check).peekNextStartedActivity() != null);
        Intent toSet = shadowOf(check).getNextStartedActivity();
        assertEquals(SetPasswordActivity.class.getName(), toSet.getComponent().getClassName());

        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, toSet).setup().get();
        type(set, R.id.et_first_password, "newpass1");
        // A different confirmation is refused locally with a toast, and no next activity starts.
        type(set, R.id.et_confirm_password, "newpass2");
        click(set, R.id.tv_set_password_ok);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(set).peekNextStartedActivity());

        // Only the confirm field is retyped; the first field still holds newpass1.
        type(set, R.id.et_confirm_password, "newpass1");
        click(set, R.id.tv_set_password_ok);
        await("find password", () -> shadowOf(set).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());

        // A fresh LoginActivity logs in with the new password; user id 10001 is the account the
        // server ties to this phone.
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        logIn(again, phone, "newpass1");
        await("find password", again::isFinishing);
        assertEquals("10001", UserStore.getUserId());
    }
}
