/*
 * Talks to the update server from background threads and reports back through UpdateCallback on
 * the main thread. checkUpdate POSTs a form built by buildParams, reads one response line and
 * turns it into an UpdateInfo with AppUtils.parseUpdateInfo. downloadApk streams a URL into a file
 * while reporting progress. Both methods call onStart on the caller's thread, then post their
 * outcome callbacks and, in every case, onFinish2 last to a Handler on the main looper.
 * downloadApk shares the "startDownloadTime" preference with its caller: the value must be
 * positive for the copy to continue, and clearing it cancels the copy.
 */
package com.nortarel.upgrade;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.nortarel.upgrade.util.AppUtils;
import com.nortarel.upgrade.util.Logger;
import com.nortarel.upgrade.util.Prefs;
import com.nortarel.upgrade.util.UpdateCallback;
import com.nortarel.upgrade.util.XorEncoder;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UpdateApi {
    /**
     * onStart runs before the thread starts, so it is called on the caller's thread. A null
     * callback is allowed, and the request still runs.
     */
    public static void checkUpdate(final Context context, final UpdateCallback<UpdateInfo> callback) {
        if (callback != null) {
            callback.onStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection httpUrl = null;
                InputStream in = null;
                BufferedReader reader = null;
                OutputStream paramOutput = null;
                // Every callback is posted to the main looper and runs in the order posted, so
                // onFinish2 from the finally block always follows onSuccess or onError.
                final Handler handler = new Handler(Looper.getMainLooper());
                try {
                    httpUrl = (HttpURLConnection) new URL("https://update.example/index.php").openConnection();
                    httpUrl.setRequestMethod("POST");
                    // Connect and read timeouts are 20 seconds each; a timeout throws and ends in
                    // onError.
                    httpUrl.setConnectTimeout(20000);
                    httpUrl.setReadTimeout(20000);
                    httpUrl.setDoOutput(true);

                    String params = buildParams(context);
                    paramOutput = httpUrl.getOutputStream();
                    // The body is written with the platform default charset. Values that may hold
                    // arbitrary text are URL-encoded in buildParams first.
                    paramOutput.write(params.getBytes());
                    httpUrl.connect();

                    if (httpUrl.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        in = httpUrl.getInputStream();
                        reader = new BufferedReader(new InputStreamReader(in));
                        // Only the first line is read, so the answer must fit on one line. If
                        // parseUpdateInfo returns null, the callback gets onError.
                        String result = reader.readLine();
                        Logger.debug("get upgradleFetch result : " + result);
                        final UpdateInfo info = AppUtils.parseUpdateInfo(result);
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (info != null) {
                                        callback.onSuccess(info);
                                    } else {
                                        callback.onError();
                                    }

                                }
                            });
                        }
                    } else {
                        // A non-200 code goes through the catch below, so it ends in onError just
                        // like a network failure.
                        throw new IOException("update check answered " + httpUrl.getResponseCode());
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError();
                            }
                        });
                    }
                } finally {
                    // Streams are closed before disconnect. Each close ignores IOException, so one
                    // failure does not skip the rest.
                    closeQuietly(paramOutput);
                    closeQuietly(reader);
                    closeQuietly(in);
                    if (httpUrl != null) {
                        httpUrl.disconnect();
                    }
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFinish2();
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * A null-safe close that swallows IOException, used only in finally blocks.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * URL-encodes as UTF-8. String.valueOf turns null into the text "null", and the raw value is
     * returned if UTF-8 is reported unsupported.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Builds the POST body as key=value pairs joined by &. The channel comes from
     * UpdateManager.appKey when set, otherwise from AppUtils.getChannel. sign is XorEncoder.encode
     * of a fixed prefix followed by appkey, channel, version, user_version, old_md5 and type in
     * that order, so changing any of these values or their order changes sign.
     */
    private static String buildParams(Context context) {
        StringBuffer paramsBuff = new StringBuffer();

        final String appkey = AppUtils.getMetaData(context, "UPGRADE2345_APPKEY");
        String channel = UpdateManager.appKey;
        if (TextUtils.isEmpty(channel)) {
            channel = AppUtils.getChannel(context.getApplicationContext());
        }
        String version = String.valueOf(AppUtils.getVersionCode(context));
        String user_version = AppUtils.getVersionName(context);
        String old_md5 = AppUtils.getApkMd5(context);
        String type = "update";
        String token = "authkey" + appkey + channel + version + user_version + old_md5 + type;

        String authkey = XorEncoder.encode(token);
        paramsBuff.append("authkey=" + "authkey");
        paramsBuff.append("&appkey=" + encode(appkey));
        paramsBuff.append("&channel=" + encode(channel));
        // version, the numeric version code, and the fixed type need no encoding; the other text
        // fields can hold arbitrary characters.
        paramsBuff.append("&version=" + version);
        paramsBuff.append("&user_version=" + encode(user_version));
        paramsBuff.append("&old_md5=" + encode(old_md5));
        paramsBuff.append("&type=" + type);
        paramsBuff.append("&sign=" + encode(authkey));
        paramsBuff.append("&device_model=" + encode(Build.MODEL));
        paramsBuff.append("&os_version=" + encode(getOsVersion()));
        paramsBuff.append("&brand=" + encode(Build.BRAND));
        // memory is appended unencoded; kernel_version and updateAppVersion are constants.
        paramsBuff.append("&memory=" + AppUtils.getTotalMemory(context));
        paramsBuff.append("&kernel_version=0");
        paramsBuff.append("&updateAppVersion=1.0");
        Logger.debug("buildParams : " + paramsBuff.toString());
        return paramsBuff.toString();
    }

    /**
     * Reduces Build.VERSION.RELEASE to major.minor: "8.1.0" gives "8.1" and "9" gives "9". A minor
     * part such as "1b2" is cut at the first b, so "4.1b2" gives "4.1". An empty release gives an
     * empty string.
     */
    private static String getOsVersion() {
        String os_version = Build.VERSION.RELEASE;
        if (TextUtils.isEmpty(os_version)) {
            return "";
        } else {
            // split takes a regex, so the dot is escaped.
            String[] versions = os_version.split("\\.");
            if (versions == null || versions.length == 0) {
                return "";
            }
            if (versions.length == 1) {
                return versions[0];
            }
            String bigVersion = versions[0];
            String secondVersion = versions[1];
            if (secondVersion.contains("b")) {
                secondVersion = secondVersion.substring(0, secondVersion.indexOf("b"));
            }
            return bigVersion + "." + secondVersion;
        }
    }

    /**
     * Downloads url into the file at path, overwriting it. The caller must set the
     * "startDownloadTime" preference to a positive value first. It is checked before each chunk is
     * written, and the finally block removes it.
     */
    public static void downloadApk(final String path,final String url, final UpdateCallback<File> callback) {
        if (callback != null) {
            callback.onStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection httpUrl = null;
                InputStream in = null;
                FileOutputStream out = null;
                final Handler handler = new Handler(Looper.getMainLooper());
                try {
                    httpUrl = (HttpURLConnection) new URL(url).openConnection();
                    // getContentLength returns -1 when the server sends no length, and that value
                    // is passed unchanged as the total in onProgress.
                    final long length = httpUrl.getContentLength();
                    httpUrl.connect();

                    if (httpUrl.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        in = httpUrl.getInputStream();
                        final File target = new File(path);
                        out = new FileOutputStream(target);
                        byte[] buffer = new byte[1024];
                        int len = -1;
                        int compelete = 0;
                        boolean cancelled = false;
                        // Copies in 1024-byte chunks, and each chunk posts one onProgress with the
                        // running byte count. For example, a 3000-byte body reports 1024, 2048 and
                        // then 3000.
                        while ((len = in.read(buffer)) != -1) {

                            // a cleared start time means the download was cancelled
                            long startTime = Prefs.getLong("startDownloadTime", 0L);
                            // On cancellation the partial file stays on disk and neither onSuccess
                            // nor onError is posted; only onFinish2 follows.
                            if (startTime <= 0) {
                                Log.i("upgrade", "break");
                                cancelled = true;
                                break;
                            }
                            out.write(buffer, 0, len);
                            compelete += len;
                            if (callback != null) {
                                final int progress = compelete;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onProgress(progress, length);
                                    }
                                });
                            }
                        }
                        // Closing here flushes the file before onSuccess hands it out; the later
                        // close in finally then has nothing left to do.
                        if (out != null) {
                            out.close();
                        }
                        if (callback != null && !cancelled) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(target);
                                }
                            });
                        }
                    } else {
                        throw new IOException("download answered " + httpUrl.getResponseCode());
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError();
                            }
                        });
                    }
                } finally {
                    closeQuietly(out);
                    closeQuietly(in);
                    if (httpUrl != null) {
                        httpUrl.disconnect();
                    }
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFinish2();
                            }
                        });
                    }
                    // Cleared after every run, whether it succeeded, failed or was cancelled, so
                    // the next download needs a fresh start time.
                    Prefs.remove("startDownloadTime");
                }
            }
        }).start();
    }

}
