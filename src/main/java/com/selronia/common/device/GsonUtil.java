/*
 * One shared Gson instance with default settings for the whole app.
 */
package com.selronia.common.device;

import com.google.gson.Gson;

public class GsonUtil {
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }
}
