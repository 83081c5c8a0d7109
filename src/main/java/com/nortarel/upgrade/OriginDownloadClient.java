/*
 * Hands an APK download to the system DownloadManager and, when a download-complete broadcast
 * arrives, opens the finished file with the package installer. startDownload enqueues the request
 * and stores the returned id under the "download_id" preference. On its first call it also creates
 * one static DownloadCompleteReceiver, registered on the application context. On each completion
 * broadcast the receiver reads the stored id and asks queryState for its status, starting an
 * ACTION_VIEW install intent only when that status is STATUS_SUCCESSFUL. queryState clears the
 * stored id for paused or failed downloads, so later broadcasts are ignored until a new download
 * is enqueued.
 */
package com.nortarel.upgrade;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.nortarel.upgrade.util.AppUtils;
import com.nortarel.upgrade.util.Prefs;

import java.io.File;
import java.net.URI;

public class OriginDownloadClient {

    /**
     * Created on the first startDownload call and kept for the life of the process, so later calls
     * reuse the same registered receiver instead of registering another.
     */
    private static DownloadCompleteReceiver receiver = null;

    /**
     * Returns silently on a null context or an empty url, and shows a toast for a url without an
     * http or https scheme. appName falls back to the package name and becomes the notification
     * title. fileName names the file in the app's external Downloads directory.
     */
    public static void startDownload(final Context context, String url, String fileName, String appName) {

        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            Toast.makeText(context, "下载地址错误", Toast.LENGTH_SHORT).show();
            return;
        }
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // The application context keeps the registration from being tied to the calling Activity.
        if (receiver == null)
            receiver = new DownloadCompleteReceiver(context.getApplicationContext());

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setShowRunningNotification(true);
        request.setVisibleInDownloadsUi(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        if (TextUtils.isEmpty(appName)) {
            appName = context.getPackageName();
        }
        request.setTitle(appName);
        // Any existing entry at this path is deleted first. getExternalFilesDir can return null
        // when external storage is unavailable, hence the null check.
        File destinationPath = context.getExternalFilesDir("Download/" + fileName);
        try {
            if (destinationPath != null && destinationPath.exists()) {
                destinationPath.delete();
            }
            // Setting the destination can throw when external storage is not usable. The catch
            // then shows a toast and abandons the download without enqueuing it.
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
            request.setMimeType("application/vnd.android.package-archive");
        } catch (Exception e) {
            Toast.makeText(context, "需要SD卡权限", Toast.LENGTH_SHORT).show();
            return;
        }
        // Media scanning is requested only above API 10.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            request.allowScanningByMediaScanner();
        }
        request.setVisibleInDownloadsUi(true);

        // Stays -1 when enqueue throws, because enqueue returns the new id only on success.
        long downloadId = -1L;

        try {
            downloadId = downloadManager.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (downloadId != -1L) {
            // The receiver reads this key to find the download to install; a newer enqueue
            // overwrites it.
            Prefs.putLong("download_id", downloadId);
            Toast.makeText(context, "正在下载", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Registers itself for ACTION_DOWNLOAD_COMPLETE in its constructor, so constructing one is
     * enough to start receiving. The stored context is the one passed in, which startDownload
     * makes the application context.
     */
    public static class DownloadCompleteReceiver extends BroadcastReceiver {
        Context context;

        public DownloadCompleteReceiver(Context context) {
            this.context = context;

            registerAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        }

        private void registerAction(String action) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(action);
            context.registerReceiver(this, filter);
        }

        @Override
        @SuppressLint("NewApi")
        public void onReceive(Context context, Intent intent) {

            // only react to download-complete broadcasts
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // referenceId is the download named by this broadcast, and its file is the one
                // opened below. The status check uses the stored id instead. Defaults to -1 if the
                // extra is absent.
                long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                long downloadedId = Prefs.getLong("download_id", 0);
                // 0 is the default returned when no id is stored, for example after queryState has
                // cleared it.
                if (downloadedId != 0) {
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadState status = queryState(this.context, downloadManager, downloadedId);
                    // queryState returns only the three enum values, so this passes only for
                    // STATUS_SUCCESSFUL.
                    if (status != DownloadState.STATUS_RUNNING && status != DownloadState.STATUS_FAILED) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        Cursor cursor = null;
                        try {
                            // An empty result makes getString throw, and the catch then shows the
                            // install-failed toast.
                            cursor = downloadManager.query(new DownloadManager.Query().setFilterById(referenceId));
                            cursor.moveToFirst();
                            String filename = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            Uri u = null;
                            // COLUMN_LOCAL_URI holds a file: URI string, which java.net.URI
                            // converts into a File for FileProvider.
                            File targetFile = new File(new URI(filename));
                            // From API 24 a file: URI cannot be handed to another app, so a
                            // FileProvider content URI with a read grant is used. The authority
                            // from AppUtils.getAuthorities must match a provider the app declares.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                u = FileProvider.getUriForFile(context, AppUtils.getAuthorities(context), targetFile);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                u = Uri.parse(filename);
                            }
                            i.setDataAndType(u, "application/vnd.android.package-archive");
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "安装失败", Toast.LENGTH_SHORT).show();
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads COLUMN_STATUS of the first matching row and maps it to DownloadState. An exception, a
     * null or empty cursor, or an unlisted status all leave the initial STATUS_FAILED.
     */
    private static DownloadState queryState(Context context, DownloadManager downloadManager, long downloadId) {
        DownloadState state = DownloadState.STATUS_FAILED;
        Cursor cursor = null;

        try {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId, 0);

            cursor = downloadManager.query(query);
            if (cursor == null || !cursor.moveToFirst()) {
                return state;
            }
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    // 下载完成
                    state = DownloadState.STATUS_SUCCESSFUL;
                    break;
                case DownloadManager.STATUS_PAUSED:
                    // a paused download is treated as failed
                    Prefs.remove("download_id");
                    // Unlike STATUS_FAILED, a paused download stays in DownloadManager; only the
                    // stored id is cleared.
                    state = DownloadState.STATUS_FAILED;
                    break;
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                    // 下载中
                    state = DownloadState.STATUS_RUNNING;
                    break;
                case DownloadManager.STATUS_FAILED:
                    // A failed download is removed from DownloadManager and its stored id cleared,
                    // so the receiver stops acting on it.
                    downloadManager.remove(downloadId);
                    state = DownloadState.STATUS_FAILED;
                    Prefs.remove("download_id");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return state;
    }

    /**
     * Collapses DownloadManager statuses: PENDING and RUNNING become STATUS_RUNNING, while PAUSED
     * and FAILED become STATUS_FAILED.
     */
    private enum DownloadState {
        STATUS_RUNNING, STATUS_SUCCESSFUL, STATUS_FAILED
    }
}
