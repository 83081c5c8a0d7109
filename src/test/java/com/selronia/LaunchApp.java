package com.selronia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * The README's run command (not part of the test run; surefire runs it only when named):
 *   mvn -B -ntp test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the stand-in server, then the app as Android starts it (Robolectric creates the manifest's application,
 * WYApp; then the launcher activity the manifest names), and prints what the launcher screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        StubServer server = StubServer.start(0).useAsProxy();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> type =
                    Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(type, launcher).setup().get();
            long end = System.currentTimeMillis() + 5000; // the ads and the update check answer meanwhile
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }

            StringBuilder out = new StringBuilder("\n==== " + app.getClass().getName() + " started "
                    + screen.getClass().getName() + " (stand-in server on port " + server.port() + ")\n");
            describe(screen.getWindow().getDecorView(), "  ", out);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    out.append("dialog ").append(dialog.getClass().getSimpleName()).append(":\n");
                    describe(dialog.getWindow().getDecorView(), "  ", out);
                }
            }
            System.out.println(out.append("====\n"));
        } finally {
            server.stop();
        }
    }

    /** The visible views that show something: texts, images, the web page. */
    private static void describe(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : null;
        if (view instanceof WebView) {
            out.append(indent).append("web page ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append("text ").append(id == null ? "" : id + " ")
                    .append('"').append(((TextView) view).getText()).append("\"\n");
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null && id != null) {
            out.append(indent).append("image ").append(id).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            String childIndent = id == null ? indent : indent + "  ";
            if (id != null && !(view instanceof WebView)) out.append(indent).append(id).append(":\n");
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), childIndent, out);
        }
    }
}
