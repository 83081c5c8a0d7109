/*
 * Handles the result of the background update check that UpdateManager.checkUpdate starts, which
 * passes showDialog as false to the parent. When a newer version is reported and its file already
 * matches the expected md5, it opens the install screen straight away. Otherwise it stores the
 * info in UpdateManager.pendingUpdate, sets up a dialogListener for the update prompt, and lets
 * the parent open the update dialog. The delayed task in checkUpdate reads pendingUpdate to start
 * a silent Wi-Fi download, so this callback has to fill that field before the task runs.
 */
package com.nortarel.upgrade;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.nortarel.upgrade.util.AppUtils;

import java.io.File;

/**
 * 检查更新的回调处理类
 */
final class CheckUpdateCallback extends UpdateManager.DefaultUpdateCallback {

    CheckUpdateCallback(Context context, boolean showDialog) {
        super(context, showDialog);
    }

    @Override
    public void onSuccess(final UpdateInfo appInfo) {
        // This is the same three-part test DefaultUpdateCallback.onSuccess uses to decide whether
        // an update exists; a null info counts as no update.
        if (appInfo != null && "update".equals(appInfo.updatetype) && appInfo.update_level > 0) {
            Log.i("updatelog", "---find-update");
            //找到最新版本
            if (UpdateManager.isUpdateDownloaded(context, appInfo)) {
                //之前下载过
                UpdateManager.pendingUpdate = null;
                UpdateManager.dialogListener = null;
                File path = AppUtils.getExternalFile(context, appInfo.filename);
                if (path != null) {
                    Log.i("updatelog", "---show-install-dialog");
                    UpdateManager.showInstallDialog(context, path.getPath(), appInfo);
                }
            } else {
                Log.i("updatelog", "---show-update-dialog");
                //需要弹框提示，有待点击的更新。
                UpdateManager.dialogListener = new UpdateManager.DialogListener() {
                    @Override
                    public void onConfirm() {
                        Log.i("updatelog", "---click-update()");
                        // If the file is not complete yet but a silent download is already
                        // running, this branch avoids starting a second download.
                        if (!UpdateManager.isUpdateDownloaded(context, appInfo) && UpdateManager.silentDownloading) {
                            Log.i("updatelog", "---isHasDownloadTask-return");
                            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                        } else {
                            // Otherwise startUpdate installs the verified file or starts a fresh
                            // download. Clearing pendingUpdate afterwards means a repeated confirm
                            // passes null, and startUpdate then returns at once.
                            UpdateManager.startUpdate(context, UpdateManager.pendingUpdate);
                            UpdateManager.pendingUpdate = null;
                        }
                    }

                    @Override
                    public void onCancel() {
                        Log.i("updatelog", "---click-cancel()");
                        UpdateManager.dialogListener = null;
                    }
                };
                // The listener reads pendingUpdate only when the user taps, so the field must hold
                // this info by the time the dialog is shown.
                UpdateManager.pendingUpdate = appInfo;
                super.onSuccess(appInfo);
            }
        } else {
            UpdateManager.dialogListener = null;
            Log.i("updatelog", "---not-find-update");
            super.onSuccess(appInfo);
        }
    }
}
