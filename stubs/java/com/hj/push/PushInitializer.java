/*
 * Stand-in for com.hj.push.PushInitializer (an outside push library no registry serves; there is no push
 * service here). initPush registers the device: it gets a token (made once, kept in the "hj_push"
 * preferences). The listener set with setListener is told the token on the main thread, whether it is set
 * before or after the registration.
 */
package com.hj.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushInitializer {

    /** The push channel id the stand-in reports. */
    private static final int PUSH_WAY_LOCAL = 0;

    private static String token;
    private static PushListener listener;

    /** appId and appKey identify the app to a push service; the stand-in needs neither. */
    public static synchronized void initPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("hj_push", Context.MODE_PRIVATE);
        String saved = prefs.getString("token", null);
        if (saved == null) {
            saved = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", saved).apply();
        }
        token = saved;
        deliver();
    }

    public static synchronized void setListener(PushListener l) {
        listener = l;
        deliver();
    }

    private static void deliver() {
        final PushListener l = listener;
        final String t = token;
        if (l == null || t == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onTokenReceived(t, PUSH_WAY_LOCAL);
            }
        });
    }
}
