package com.selronia;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The app (WYApp from the manifest) against the stand-in server; helpers shared by the app's tests. */
public abstract class AppTestBase {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0).useAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (background requests call back through it), 10 s at most. */
    protected static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Log-in by password on the log-in screen, as the user does it. */
    protected static void logIn(Activity login, String phone, String password) {
        click(login, R.id.tv_password_tab);
        type(login, R.id.et_sign_in_phone, phone);
        type(login, R.id.et_sign_in_password, password);
        click(login, R.id.tv_sign_in);
    }

    /** GeneralWebActivity as PopupAdDialog starts it: an intent with url, category, productId and options. */
    protected static GeneralWebActivity openWeb(String url, String json, String category, String clickEventId,
                                                boolean needLogin, boolean needBackDialog) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), GeneralWebActivity.class)
                .putExtra("url", url).putExtra("category", category).putExtra("productId", "101")
                .putExtra("clickEventId", clickEventId).putExtra("needLogin", needLogin)
                .putExtra("needBackDialog", needBackDialog).putExtra("json", json);
        return Robolectric.buildActivity(GeneralWebActivity.class, it).setup().get();
    }

    /** The web view of a BaseWebActivity screen. */
    protected static WebView webView(Activity activity) {
        return activity.findViewById(R.id.wv_web);
    }

    protected static String loadedUrl(Activity activity) {
        return Shadows.shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** The last click report the server got for that click event, or null. */
    protected static Map<String, String> clickReport(String event) {
        Map<String, String> found = null;
        for (Map<String, String> r : server.api.clickReports()) if (event.equals(r.get("clickevent"))) found = r;
        return found;
    }

    /** The last dialog of that type that was shown, or null. */
    protected static <T extends Dialog> T shownDialog(Class<T> type) {
        T found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d)) found = type.cast(d);
        }
        return found;
    }
}
