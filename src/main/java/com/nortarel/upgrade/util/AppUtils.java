/*
 * Static helpers that read package info, manifest metadata, connectivity and memory, resolve
 * download files inside the app's external Download directory, and parse the update-check JSON
 * into UpdateInfo. UpdateManager relies on getExternalFile, isWifiConnected and getMetaData, and
 * FirstOpenTracker uses getVersionCode. Most lookups catch failures and return a default value
 * instead of throwing.
 */
package com.nortarel.upgrade.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.nortarel.upgrade.UpdateInfo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    /**
     * Returns "" for a null context, an empty or missing key, or a failed lookup. Numeric metadata
     * is not stored as a string, so getString gives null and the int is read instead; for example
     * 123 becomes "123".
     */
    public static String getMetaData(Context context, String key) {
        String result = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            ApplicationInfo info = null;
            try {
                info = context.getPackageManager().getApplicationInfo
                        (context.getPackageName(), PackageManager.GET_META_DATA);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
            if (info != null && info.metaData != null && info.metaData.containsKey(key)) {
                result = info.metaData.getString(key);
                if (TextUtils.isEmpty(result)) {
                    result = "" + info.metaData.getInt(key);
                }
            }
        }
        return result;
    }

    public static String getChannel(Context context) {
        return getMetaData(context, "UMENG_CHANNEL");
    }

    public static String getAuthorities(Context context) {
        return getMetaData(context, "UPGRADE2345_AUTHORITIES");
    }


    /**
     * Digests the first signing certificate and returns "" when package info cannot be read.
     */
    public static String getSignatureMd5(Context context) {
        PackageInfo packageInfo = getPackageInfo(context.getApplicationContext(), PackageManager.GET_SIGNATURES);
        return packageInfo != null ? Digest.digestBytes(packageInfo.signatures[0].toByteArray()) :
                "";
    }

    public static String getApkMd5(Context context) {
        String apkPath = context.getApplicationInfo().sourceDir;
        return apkPath != null ? Digest.digestFile(new File(apkPath)) : "";
    }

    private static PackageInfo getPackageInfo(Context context) {
        return getPackageInfo(context, 0);
    }

    /**
     * Any lookup failure is swallowed and null is returned; callers turn that into 0 or "".
     */
    private static PackageInfo getPackageInfo(Context context, int flags) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (Exception ignored) {
        }
        return packageInfo;
    }

    /**
     * Returns 0 when package info is unavailable, which FirstOpenTracker stores like any other
     * version code.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info != null) {
            return info.versionCode;
        } else {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info != null) {
            return info.versionName;
        } else {
            return "";
        }
    }

    private static String readMemInfoLine() {
        String line = null;
        try (RandomAccessFile memInfo = new RandomAccessFile("/proc/meminfo", "")) {
            line = memInfo.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return line;
    }

    /**
     * Returns total RAM in megabytes. On JELLY_BEAN and later, totalMem is in bytes, so 2147483648
     * / 1048576 gives 2048.
     */
    public static long getTotalMemory(Context context) {
        long totalMemory = 0L;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            totalMemory = memoryInfo.totalMem / 1048576L;
        } else {
            String line = readMemInfoLine();
            if (!TextUtils.isEmpty(line)) {
                // Splits on runs of spaces and takes the first token that parses to a positive
                // number as kilobytes. For example "MemTotal: 2048000 kB" gives 2048000 / 1024 =
                // 2000; non-numeric tokens parse to 0 and are skipped.
                String[] parts = line.trim().split("[ ]+");
                int count = parts.length;

                for (int index = 0; index < count; ++index) {
                    String part = parts[index];
                    long value = LongParser.parse(part, 0L).longValue();
                    if (value > 0L) {
                        totalMemory = value / 1024L;
                        return totalMemory;
                    }
                }
            }
        }

        return totalMemory;
    }

    /**
     * Returns null when there is no external files directory or the name resolves outside
     * Download. For example "../x" escapes after canonicalisation; a null name becomes the text
     * "null".
     */
    public static File getExternalFile(Context context, String fileName) {
        File base = context.getExternalFilesDir("Download");
        if (base == null || !isInsideDir(base, new File(base, String.valueOf(fileName)))) {
            return null;
        }
        return context.getExternalFilesDir("Download" + "/" + fileName);
    }

    /**
     * Canonical paths resolve ".." and symlinks before the comparison. Adding the separator stops
     * ".../Download2" from counting as inside ".../Download". The directory itself counts as
     * inside, and an IOException gives false.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.equals(dirPath) || filePath.startsWith(dirPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Looks only at the Wi-Fi network type and returns true only when it reports connected; a
     * missing Wi-Fi entry gives false.
     */
    public static boolean isWifiConnected(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (networkInfo != null) {
            return networkInfo.isConnected();
        }
        return false;
    }

    /**
     * Returns null for empty input or text that is not a JSON object. Absent or JSON-null fields
     * keep UpdateInfo's defaults. A wrongly typed int field throws after the object has been
     * created, so a partly filled info is returned.
     */
    public static UpdateInfo parseUpdateInfo(String json) {
        UpdateInfo appInfo = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jobj = new JSONObject(json);
                appInfo = new UpdateInfo();

                if (!jobj.isNull("updatetype")) {
                    appInfo.updatetype = jobj.getString("updatetype");
                }
                if (!jobj.isNull("appkey")) {
                    appInfo.appkey = jobj.getString("appkey");
                }
                if (!jobj.isNull("channel")) {
                    appInfo.channel = jobj.getString("channel");
                }
                if (!jobj.isNull("downurl")) {
                    appInfo.downurl = jobj.getString("downurl");
                }
                if (!jobj.isNull("packname")) {
                    appInfo.packname = jobj.getString("packname");
                }
                if (!jobj.isNull("filename")) {
                    appInfo.filename = jobj.getString("filename");
                }
                if (!jobj.isNull("filesize")) {
                    appInfo.filesize = jobj.getString("filesize");
                }
                if (!jobj.isNull("")) {
                    appInfo.md5 = jobj.getString("");
                }
                if (!jobj.isNull("version")) {
                    appInfo.version = jobj.getString("version");
                }
                if (!jobj.isNull("user_version")) {
                    appInfo.user_version = jobj.getString("user_version");
                }
                if (!jobj.isNull("updatelog")) {
                    appInfo.updatelog = jobj.getString("updatelog");
                }
                if (!jobj.isNull("need_update")) {
                    appInfo.need_update = jobj.getString("need_update");
                }
                if (!jobj.isNull("message")) {
                    appInfo.message = jobj.getString("message");
                }
                if (!jobj.isNull("days_after")) {
                    appInfo.daysAfter = jobj.getInt("days_after");
                }
                if (!jobj.isNull("update_level")) {
                    appInfo.update_level = jobj.getInt("update_level");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return appInfo;
    }

    /**
     * Returns false if the application flags cannot be read.
     */
    public static boolean isDebuggable(Context context) {
        boolean debuggable = false;
        try {
            ApplicationInfo appinfo = context.getApplicationInfo();
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return debuggable;
    }
}
