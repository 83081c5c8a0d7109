/*
 * Stand-in for com.hj.util.ToastUtils (an outside utility library no registry serves): a short toast, shown on
 * the main thread from any thread.
 */
package com.hj.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    public static void show(final String text) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppUtils.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) show.run();
        else new Handler(Looper.getMainLooper()).post(show);
    }
}
