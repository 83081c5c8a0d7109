/*
 * Checks two feedback SDK rules outside the app. An encrypted request body decrypts on the server
 * side only with the same secret. A request made while no app key is set fails through its own
 * callback at once.
 */
package com.welvalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.welvalor.sdk.api.FeedbackRequests;
import com.welvalor.sdk.utils.ContextUtils;
import com.welvalor.sdk.volley.request.RequestCallback;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.FeedbackService;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackRulesTest {

    @Test
    public void serverDecryptsWhatTheSdkEncryptsWithTheSameKeyOnly() throws Exception {
        String json = "{\"mobileid\":\"m1\",\"feedback\":\"中文 text\"}";
        String post = ContextUtils.encrypt(json, "selronia-feedback-secret");
        // Encrypting the same text twice gives different output, so only decrypted text can be
        // compared, never ciphertexts.
        assertNotEquals(post, ContextUtils.encrypt(json, "selronia-feedback-secret"));
        assertEquals(json, FeedbackService.decrypt(post, "selronia-feedback-secret"));
        String wrong;
        // A wrong key either throws or yields other text, and both count as failure here.
        try {
            wrong = FeedbackService.decrypt(post, "another-secret");
        } catch (GeneralSecurityException e) {
            wrong = null;
        }
        assertNotEquals(json, wrong);
    }

    @Test
    public void withoutAnAppKeyRequestsFailAtOnce() {
        // A null key and secret clear any app key an earlier test set.
        FeedbackManager.provideAppKey(null, null);
        List<String> failures = new ArrayList<>();
        Object request = FeedbackRequests.fetchFeedbackList(RuntimeEnvironment.getApplication(), 0, 30, 4097L, new RequestCallback() {
            public void onStart() {
            }

            public void onFailure(String response, String url, long requestCode) {
                failures.add(url + "#" + requestCode);
            }

            public void onSuccess(String response, Map headers, String url, long requestCode) {
            }
        });
        // No request object is made, and onFailure has already run synchronously with the list URL
        // and the given request code 4097.
        assertNull(request);
        assertEquals("[https://feedback.example/feedback/list#4097]", failures.toString());
    }
}
