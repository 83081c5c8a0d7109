/*
 * Stand-in for com.statistic2345.log.Statistics (a vendor statistics SDK no registry serves).
 * A persistent device uid (made once, kept in the "statistic2345" preferences), the channel, and the
 * net-error reports: reportNetInfo takes any report object (the app passes its ServerExceptionEntity, which
 * needs no SDK supertype) and logs it as JSON under the tag "Statistics" ("netInfo {...}").
 */
package com.statistic2345.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.util.UUID;

public class Statistics {

    private static final String TAG = "Statistics";
    private static String channel;

    public static void setUmengChannel(Context context, String channelName) {
        channel = channelName;
    }

    public static void init(Context context) {
        Log.i(TAG, "init uid=" + getUId(context) + " channel=" + channel);
    }

    public static synchronized String getUId(Context context) {
        SharedPreferences prefs = prefs(context);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public static void reportNetInfo(Context context, Object netInfo) {
        String json = new Gson().toJson(netInfo);
        Log.i(TAG, "netInfo " + json);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("statistic2345", Context.MODE_PRIVATE);
    }
}
