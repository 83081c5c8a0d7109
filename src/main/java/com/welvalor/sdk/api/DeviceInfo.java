/*
 * Static readers for device and environment facts sent with feedback requests. Each returns a
 * string, and most fall back to "" when a service, permission or value is missing. The mobile id
 * is created once and cached in the SDK's private preferences, so it stays the same across
 * restarts. getNetwork and getNetworkType both read the active NetworkInfo. The coordinates and
 * the city both come from the last known location, which needs coarse location permission and
 * tries the network provider before the passive one.
 */
package com.welvalor.sdk.api;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Device facts that travel with the feedback requests. Anything that cannot be read is "".
 */
class DeviceInfo {

    /** Version of this SDK, sent as sdk_version. */
    private static final String SDK_VERSION = "1.0.0";

    /** ANDROID_ID, or a random id, kept in the SDK's preferences so it stays the same. */
    static String getMobileId(Context context) {
        // The SDK's own preferences file, kept apart from the host app's default preferences.
        SharedPreferences prefs = context.getSharedPreferences("welvalor_feedback", Context.MODE_PRIVATE);
        String id = prefs.getString("mobile_id", null);
        // An empty stored value counts as missing, so a new id is read or generated.
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                // Fallback when ANDROID_ID is unavailable: a random UUID with its dashes removed,
                // giving 32 hex characters.
                id = UUID.randomUUID().toString().replace("-", "");
            }
            // apply writes in the background; the id returned below is already fixed for this
            // call.
            prefs.edit().putString("mobile_id", id).apply();
        }
        return id;
    }

    static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    static String getOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = manager == null ? null : manager.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /** "wifi", "mobile" or "" (the kind of the active connection). */
    static String getNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but is not connected also gives "".
        if (info == null || !info.isConnected()) {
            return "";
        }
        // Every connected type other than Wi-Fi, ethernet included, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /** The active connection's subtype, such as "LTE". */
    static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Unlike getNetwork, there is no connected check here, so a disconnected active network
        // still reports its subtype.
        String type = info == null ? null : info.getSubtypeName();
        return type == null ? "" : type;
    }

    private static Location lastLocation(Context context) {
        // Without coarse location permission, no location is read at all.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // The network provider is tried first; the passive provider's fix is used only when
            // that gives null.
            Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return location != null ? location : manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        } catch (Exception e) {
            // Any exception, including one from an absent provider or service, gives null instead
            // of failing the caller.
            return null;
        }
    }

    /** "latitude,longitude" of the last known location. */
    static String getGps(Context context) {
        Location location = lastLocation(context);
        // For example, latitude 31.2 and longitude 121.5 give "31.2,121.5"; the doubles use Java's
        // default formatting, so no digits are cut.
        return location == null ? "" : location.getLatitude() + "," + location.getLongitude();
    }

    /** The city of the last known location, where a geocoder is present. */
    static String getGpsArea(Context context) {
        Location location = lastLocation(context);
        // Geocoder.isPresent is false when the device has no geocoding backend, and then the city
        // is "".
        if (location == null || !Geocoder.isPresent()) {
            return "";
        }
        try {
            // This overload of getFromLocation blocks until the lookup finishes and asks for at
            // most one address.
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // A null or empty result, or a first address without a locality, gives "".
            String city = addresses == null || addresses.isEmpty() ? null : addresses.get(0).getLocality();
            return city == null ? "" : city;
        } catch (Exception e) {
            return "";
        }
    }

    static String getPlatform() {
        return "android";
    }

    static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * Build.BRAND and the other Build fields are returned as they are, without the "" fallback.
     */
    static String getBrand() {
        return Build.BRAND;
    }

    static String getModel() {
        return Build.MODEL;
    }

    static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
