/*
 * Checks the login-event upload that follows log-in, and the EventCache that holds an event while
 * it cannot be sent. The first test logs in with no network and expects the event cached with
 * three retries. It then restores the network and advances the main looper until the server
 * records the event with a from-cache marker. The second sends with an unissued token and expects
 * a logout through LoginStateNotifier. The third pins the cache's rules: it holds one event at a
 * time, and its retry count stops at zero.
 */
package com.selronia.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.selronia.AppTestBase;
import com.selronia.common.device.UserStore;
import com.selronia.common.entity.User;
import com.selronia.login.LoginActivity;
import com.selronia.login.LoginStateListener;
import com.selronia.login.LoginStateNotifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

/** The login-event upload that log-in starts: offline caching, retries, and logout on 1004. */
@RunWith(RobolectricTestRunner.class)
public class LoginEventUploadTest extends AppTestBase {

    @Test
    public void eventOfAnOfflineLogInIsSentFromTheCacheWhenOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline for the log-in below; the original
        // info is kept to restore it.
        shadowOf(cm).setActiveNetworkInfo(null);

        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        logIn(activity, "13800000001", "abc12345");
        await("login event", activity::isFinishing);
        // The failed upload leaves the event cached with three retries and nothing on the server.
        assertEquals(3, EventCache.INSTANCE.getRetryCount());
        assertTrue(server.api.loginInfos().isEmpty());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Five seconds of main-looper time give the cached event its next try once the network is
        // back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await("login event", () -> !server.api.loginInfos().isEmpty());
        Map<String, String> info = server.api.loginInfos().get(0);
        assertEquals("10001", info.get("userId"));
        // count=2 matches the value the first consumeRetry returns from a fresh three, as the last
        // test shows.
        assertTrue(info.get("from-cache"), info.get("from-cache").matches("time=.+;count=2"));
    }

    @Test
    public void unknownTokenLogsOut() throws Exception {
        // A one-element array lets the anonymous listener set a flag the test can read.
        final boolean[] loggedOut = {false};
        LoginStateListener listener = new LoginStateListener() {
            @Override
            public void onLogin(User user) {
            }

            @Override
            public void onLogout() {
                loggedOut[0] = true;
            }
        };
        // The notifier is a shared instance, so the listener is removed in finally and cannot
        // outlive this test.
        LoginStateNotifier.getInstance().addListener(listener);
        try {
            UserStore.setUserToken("not-issued");
            LoginEventUploader.INSTANCE.uploadLoginEvent("event-1004");
            await("login event", () -> loggedOut[0]);
            assertFalse(UserStore.isLoggedIn());
            // After the logout no retries remain for the event.
            assertEquals(0, EventCache.INSTANCE.getRetryCount());
        } finally {
            LoginStateNotifier.getInstance().removeListener(listener);
        }
    }

    @Test
    public void eventCacheGivesANewEventThreeRetries() {
        EventCache cache = EventCache.INSTANCE;
        CacheEvent event = new CacheEvent("event-rules", "2024-01-01 00:00:00");
        cache.cacheEvent(event);
        assertEquals(3, cache.getRetryCount());
        // While an event is cached, a duplicate and a different event are both ignored: the first
        // instance stays and its count stays 3.
        cache.cacheEvent(new CacheEvent("event-rules", "2024-01-01 00:00:00"));
        cache.cacheEvent(new CacheEvent("other", ""));
        assertSame(event, cache.getCachedEvent());
        assertEquals(3, cache.getRetryCount());
        // Each consumeRetry returns what remains; at zero it keeps returning zero, never a
        // negative count.
        assertEquals(2, cache.consumeRetry());
        assertEquals(1, cache.consumeRetry());
        assertEquals(0, cache.consumeRetry());
        assertEquals(0, cache.consumeRetry());
    }
}
