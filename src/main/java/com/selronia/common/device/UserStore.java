/*
 * Persists login-related user fields in the "User" preferences store through PreferencesHelper.
 * Typed put and get helpers pick the stored type from the runtime class of the value or of the
 * default. Login state is derived from whether a token is stored. Setting the user id or logging
 * out also calls AnalyticsUtil.setUserIdHeader after the store has changed.
 */
package com.selronia.common.device;

import android.text.TextUtils;

import com.hj.util.PreferencesHelper;

/**
 * 用户信息存储器
 */
public class UserStore {

    public static void setAccountPhone(String value) {
        putValue("account_phone", value);
    }

    public static String getAccountPhone() {
        return (String) getValue("account_phone", "");
    }

    public static void setUserToken(String value) {
        putValue("user_token", value);
    }

    public static String getUserToken() {
        return (String) getValue("user_token", "");
    }


    public static void setUserId(String value) {
        putValue("user_id", value);
        AnalyticsUtil.setUserIdHeader();
    }

    public static String getUserId() {
        return (String) getValue("user_id", "");
    }

    public static void setProductHidden(String value) {
        putValue("product_hidden", value);
    }

    public static String getProductHidden() {
        // Returns "N" when nothing is stored, including after logout has cleared the store.
        return (String) getValue("product_hidden", "N");
    }


    public static void putValue(String key, Object value) {

        PreferencesHelper preferencesHelper = PreferencesHelper.getInstance("User");

        // A null value or any type other than String, Integer, Long, Boolean or Float matches no
        // branch, so nothing is written.
        if (value instanceof String) {
            preferencesHelper.put(key, (String) value);
        } else if (value instanceof Integer) {
            preferencesHelper.put(key, ((Integer) value).intValue());
        } else if (value instanceof Long) {
            preferencesHelper.put(key, ((Long) value).longValue());
        } else if (value instanceof Boolean) {
            preferencesHelper.put(key, ((Boolean) value).booleanValue());
        } else if (value instanceof Float) {
            preferencesHelper.put(key, ((Float) value).floatValue());
        }
    }

    public static Object getValue(String key, Object defaultValue) {

        PreferencesHelper preferencesHelper = PreferencesHelper.getInstance("User");

        // The default's runtime type chooses the typed getter, so callers must pass a default of
        // the type that was stored; the String getters above cast the result back to String.
        if (defaultValue instanceof String) {
            return preferencesHelper.get(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return preferencesHelper.get(key, ((Integer) defaultValue).intValue());
        } else if (defaultValue instanceof Long) {
            return preferencesHelper.get(key, ((Long) defaultValue).longValue());
        } else if (defaultValue instanceof Boolean) {
            return preferencesHelper.get(key, ((Boolean) defaultValue).booleanValue());
        } else if (defaultValue instanceof Float) {
            return preferencesHelper.get(key, ((Float) defaultValue).floatValue());
        }

        // A null default or an unsupported type returns the default without reading the store.
        return defaultValue;
    }

    public static boolean isLoggedIn() {
        // An absent token reads as "", so it counts as logged out.
        return !TextUtils.isEmpty(getUserToken());
    }

    public static void logout() {
        // Clears every key in the "User" store, not just the token, so phone, id and product flag
        // fall back to their defaults.
        PreferencesHelper.getInstance("User").clear();
        AnalyticsUtil.setUserIdHeader();
    }

}
