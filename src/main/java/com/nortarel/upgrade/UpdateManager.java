/*
 * Static entry point for checking, downloading and installing app updates. init must run first,
 * because it stores the application context that Prefs and FirstOpenTracker read. checkUpdate runs
 * a silent check whose callback fills pendingUpdate, and a delayed task then pre-downloads that
 * update on Wi-Fi. checkUpdateOnce runs a visible check with a loading screen, followed by a toast
 * or a dialog. startUpdate and startDownload install a downloaded file whose digest equals
 * UpdateInfo.md5, or else hand the URL to OriginDownloadClient; all state sits in static fields
 * shared with CheckUpdateCallback, with no locking.
 */
package com.nortarel.upgrade;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.nortarel.upgrade.util.AppUtils;
import com.nortarel.upgrade.util.Digest;
import com.nortarel.upgrade.util.FirstOpenTracker;
import com.nortarel.upgrade.util.Logger;
import com.nortarel.upgrade.util.Prefs;
import com.nortarel.upgrade.util.UpdateCallback;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UpdateManager {

    /**
     * Holds the application context set by init. Prefs opens its preferences with it, so it must
     * be set before the first Prefs call.
     */
    public static Context appContext;

    /**
     * Set by initWithAppKey before init runs. checkAppKey checks only the manifest value, not this
     * field.
     */
    public static String appKey;
    static UpdateInfo pendingUpdate; // 等待用户点击的UpdateInfo
    /**
     * Read by CheckUpdateCallback's confirm handler, which skips starting a download while this is
     * true and the file is not yet complete.
     */
    static boolean silentDownloading = false; // checkUpdate时重置为false；延迟后在WiFi下开始静默下载时，设为true。

    /**
     * Counts visible checks in flight. checkUpdateOnce raises it and
     * DefaultUpdateCallback.onFinish2 lowers it for showDialog callbacks, so a second tap before
     * the first check ends is ignored.
     */
    private static int openCount = 0;   // 防止在短时间内点击多次升级按钮
    public static FinishListener finishListener;
    /**
     * -1 before any check, 0 from onStart while a check runs, and 1 after onFinish2.
     */
    public static int checkState = -1;
    private static int retryCount = 0;
    public static DialogListener dialogListener; // 更新提示框中，按钮的监听器

    /**
     * Observers are held weakly, so registering does not keep an observer alive.
     */
    private static List<WeakReference<UpdateObserver>> updateObservers = new ArrayList<>(1);

    // 初始化
    public static void init(Context context) {
        // Keeps an Application as it is and otherwise takes its application context, so a passed
        // Activity is not retained in the static field.
        if (context instanceof Application) {
            appContext = context;
        } else {
            appContext = context.getApplicationContext();
        }
        // Logger output is turned on only for debuggable builds.
        Logger.enabled = AppUtils.isDebuggable(context);
        // FirstOpenTracker reads appContext and Prefs, so it must run after appContext is assigned
        // above.
        FirstOpenTracker.initFirstOpen(appContext);
        checkAppKey();
    }

    // 除了put appKey到Androidmanifast.xml，也支持在代码中put
    public static void initWithAppKey(Context context, String appKey) {
        UpdateManager.appKey = appKey;
        init(context);
    }

    private static void checkAppKey() {
        // When the key is missing, this only warns, and the warning shows only when the Logger is
        // enabled; the value itself is not kept.
        String appKey = AppUtils.getMetaData(appContext, "UPGRADE2345_APPKEY");
        if (TextUtils.isEmpty(appKey)) {
            Logger.warn("please set metaData for your appkey at Androidmanifast.xml ");
        }
    }

    /**
     * 检查更新
     * 延迟dally秒后，若为WiFi环境且有待点击的更新，静默预下载
     */
    public static void checkUpdate(final Context context, final int dally) {
        // These are reset so that a pending update or listener from an earlier check is not reused
        // by this one.
        silentDownloading = false;
        pendingUpdate = null;
        dialogListener = null;
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one. After dally seconds (for example 5, which gives 5000 ms) the task
        // downloads only if the check callback has already set pendingUpdate; otherwise it does
        // nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                boolean isWifi = AppUtils.isWifiConnected(context);
                if (!isWifi) {
                    Log.i("updatelog", "---not-wifi");
                } else if (pendingUpdate != null && !TextUtils.isEmpty(pendingUpdate.downurl)) {

                    File file = AppUtils.getExternalFile(context, pendingUpdate.filename);
                    if (file == null) {
                        return;
                    }
                    if (file.isDirectory()) {
                        file.delete();
                    }
                    Prefs.putLong("startDownloadTime", System.currentTimeMillis());
                    UpdateApi.downloadApk(file.getPath(), pendingUpdate.downurl, null);
                    // This flag tells CheckUpdateCallback's confirm handler that a download is
                    // already running, so a tap does not start another one.
                    silentDownloading = true;
                    Log.i("updatelog", "---silence-download ");
                }
            }
        }, dally * 1000);
        // The check starts at once, racing the delayed task above. Its result must arrive within
        // the delay for the silent download to happen.
        UpdateApi.checkUpdate(context.getApplicationContext(), new CheckUpdateCallback(context, false));
    }

    /**
     * 检查更新，有弹窗提示；上一次检查未结束时不重复执行
     */
    public static void checkUpdateOnce(Context context) {
        // With openCount at 0 the check runs and the count becomes 1. It returns to 0 only in
        // onFinish2.
        if (openCount <= 0) {
            openCount += 1;
            UpdateApi.checkUpdate(context.getApplicationContext(), new DefaultUpdateCallback(context, true));
        }
    }

    /**
     * 外部可以通过这个方法检查某个版本是否之前下载好的
     */
    public static boolean isUpdateDownloaded(Context context, UpdateInfo appInfo) {
        // Returns true only when the context, info and file name are present, the file exists, and
        // its digest equals appInfo.md5.
        if (context != null && appInfo != null && !TextUtils.isEmpty(appInfo.filename)) {
            File path = AppUtils.getExternalFile(context, appInfo.filename);
            if (path != null && path.exists()) {
                String md5 = Digest.digestFile(path);
                if (TextUtils.equals(md5, appInfo.md5)) {
                    return true;
                } else {
                    if (path.isDirectory()) {
                        path.delete();
                    }
                }
            }
        }
        return false;
    }

    /**
     * 开始更新
     *
     * @param context 上下文，必须
     * @param appInfo appInfo对象，必须
     */
    public static void startUpdate(Context context, UpdateInfo appInfo) {
        // Both arguments are required; a null pendingUpdate from a repeated confirm ends here.
        if (context == null || appInfo == null) {
            // context或appInfo为空，不符合条件，返回
            return;
        }
        // This is the same check as isUpdateDownloaded: a matching file is installed at once and
        // no download starts.
        File path = AppUtils.getExternalFile(context, appInfo.filename);
        if (path != null && path.exists()) {
            String md5 = Digest.digestFile(path);
            if (TextUtils.equals(md5, appInfo.md5)) {
                installApk(context, path.getPath());
                return;
            } else {
                if (path.isDirectory()) {
                    path.delete();
                }
            }
        }
        // Off Wi-Fi, the not-Wi-Fi dialog is shown instead of downloading, and the method stops
        // there.
        boolean isWifi = AppUtils.isWifiConnected(context);
        if (!isWifi) {
            // 不是wifi环境
            showNotWifiDialog(context, appInfo);
            return;
        }
        // An invalid URL leaves the method without any download or message.
        if (URLUtil.isValidUrl(appInfo.downurl)) {
            Log.i("updatelog", "---system-download1");
            OriginDownloadClient.startDownload(context.getApplicationContext(), appInfo.downurl, appInfo.filename, "");
        }
    }

    /**
     * 开始下载，供调用者直接下载使用
     *
     * @param context 上下文
     * @param appInfo appInfo对象
     */
    public static void startDownload(Context context, UpdateInfo appInfo) {
        // Unlike startUpdate, this needs a non-empty downurl up front and downloads without
        // checking for Wi-Fi.
        if (context == null || appInfo == null || TextUtils.isEmpty(appInfo.downurl)) {
            return;
        }
        File path = AppUtils.getExternalFile(context, appInfo.filename);
        if (path != null && path.exists()) {
            String md5 = Digest.digestFile(path);
            if (TextUtils.equals(md5, appInfo.md5)) {
                installApk(context, path.getPath());
                return;
            } else {
                if (path.isDirectory()) {
                    path.delete();
                }
            }
        }
        if (URLUtil.isValidUrl(appInfo.downurl)) {
            Log.i("updatelog", "---system-download2");
            OriginDownloadClient.startDownload(context.getApplicationContext(), appInfo.downurl, appInfo.filename, "");
        }
    }

    /**
     * The intent needs FLAG_ACTIVITY_NEW_TASK because callers pass an application context, not an
     * Activity.
     */
    private static void showUpdateDialog(Context context, UpdateInfo appInfo) {
        if (context != null) {
            UpdateDialogImpl type = new UpdateDialogImpl();
            Intent intent = new Intent(context, DialogAppInstallForUpdateActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("UpdateInfo", appInfo);
            intent.putExtra("type", type);
            // The back key is disabled only for UPDATE_LEVEL_FORCE updates.
            intent.putExtra("disableBackKey", (appInfo.update_level == UpdateInfo.UPDATE_LEVEL_FORCE));
            context.startActivity(intent);
        }
    }

    private static void showNotWifiDialog(Context context, UpdateInfo appInfo) {
        if (context != null) {
            NotWifiDialogImpl type = new NotWifiDialogImpl();
            Intent intent = new Intent(context, DialogAppInstallForUpdateActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("UpdateInfo", appInfo);
            intent.putExtra("type", type);
            context.startActivity(intent);
        }
    }

    /**
     * Used when a file has already been verified, so the install screen receives its local path
     * along with the info.
     */
    static void showInstallDialog(Context context, String apkLocalPath, UpdateInfo appInfo) {
        if (context != null) {
            InstallDialogImpl type = new InstallDialogImpl();
            Intent intent = new Intent(context, DialogAppInstallForUpdateActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("path", apkLocalPath);
            intent.putExtra("UpdateInfo", appInfo);
            intent.putExtra("type", type);
            intent.putExtra("disableBackKey", (appInfo.update_level == UpdateInfo.UPDATE_LEVEL_FORCE));
            context.startActivity(intent);
        }
    }

    public static void installApk(Context context, String filePath) {
        Uri uri;
        // From Android N on, file URIs may not be shared with other apps, so a content URI is
        // built through FileProvider. The authority comes from the UPGRADE2345_AUTHORITIES
        // manifest metadata.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, AppUtils.getAuthorities(context), new File(filePath));
        } else {
            uri = Uri.fromFile(new File(filePath));
        }
        startInstallIntent(context, uri);
    }

    public static void startInstallIntent(Context context, Uri uri) {
        if (context != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // This grant lets the package installer read the content URI built for Android N
                // and later.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // A failure to start the installer is printed and swallowed rather than passed to the
            // caller.
            try {
                context.getApplicationContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新提示框确认监听
     */
    interface DialogListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * 检查更新结束的监听
     */
    interface FinishListener {
        void onFinish();
    }

    /**
     * Base result handler for update checks. showDialog controls the loading screen, the "already
     * latest" toast and whether openCount is lowered in onFinish2.
     */
    public static class DefaultUpdateCallback implements UpdateCallback<UpdateInfo> {

        public Context context;
        public boolean showDialog;

        public DefaultUpdateCallback(Context context, boolean showDialog) {
            // Follows the same application-context rule as init, so the callback does not retain
            // an Activity.
            if (context instanceof Application) {
                this.context = context;
            } else {
                this.context = context.getApplicationContext();
            }
            this.showDialog = showDialog;
        }

        @Override
        public void onStart() {
            checkState = 0;
            if (showDialog) {
                if (context != null) {
                    LoadingDialogImpl type = new LoadingDialogImpl();
                    Intent intent = new Intent(context, DialogAppInstallForUpdateActivity.class);
                    // With NO_HISTORY, the loading screen is not kept in the back stack once the
                    // user leaves it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.putExtra("type", type);
                    context.startActivity(intent);
                }
            }
        }

        @Override
        public void onSuccess(UpdateInfo appInfo) {
            // An update counts only when updatetype is "update" and update_level is above 0. For
            // example, level 0 or a null info shows the toast instead of the dialog.
            if (appInfo == null || !"update".equals(appInfo.updatetype) || appInfo.update_level <= 0) {
                showLatestToast();
            } else {
                showUpdateDialog(context, appInfo);
            }
        }

        @Override
        public void onProgress(long progress, long total) {

        }

        @Override
        public void onError() {
            // A failed check is reported to the user the same way as "no update".
            showLatestToast();
        }

        @Override
        public void onFinish2() {
            // Only visible checks raised openCount in checkUpdateOnce, so only they lower it here.
            if (showDialog) {
                openCount -= 1;
            }
            checkState = 1;
            if (finishListener != null) {
                finishListener.onFinish();
            }
        }

        private void showLatestToast() {
            if (showDialog) {
                Toast.makeText(context, R.string.update2345_already_latest_version, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Null observers are ignored; a non-null one is wrapped in a WeakReference.
     */
    public static void addObserver(UpdateObserver observer) {
        if (observer != null) {
            updateObservers.add(new WeakReference<>(observer));
        }
    }

    /**
     * Removal compares by identity and removes every entry that refers to this observer.
     */
    public static void removeObserver(UpdateObserver observer) {
        if (observer != null && !updateObservers.isEmpty()) {
            Iterator<WeakReference<UpdateObserver>> iterator = updateObservers.iterator();
            while (iterator.hasNext()) {
                WeakReference<UpdateObserver> weakReference = iterator.next();
                // Entries whose referent has already been collected are skipped and left in the
                // list.
                if (weakReference != null && weakReference.get() != null && observer == weakReference.get()) {
                    iterator.remove();
                }
            }
        }
    }
}
