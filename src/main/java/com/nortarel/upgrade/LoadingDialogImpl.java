/*
 * Loading dialog for the update check. It closes itself once the check ends, either right away if
 * the check is already done or later through UpdateManager's single static finish listener. The
 * listener is unregistered on destroy.
 */
package com.nortarel.upgrade;

import android.view.LayoutInflater;
import android.view.View;

/**
 * 检查更新时的加载框，检查结束（UpdateManager.finishListener）后关闭
 */
public class LoadingDialogImpl implements IUpdateDialog, UpdateManager.FinishListener {

    /**
     * Transient because the object must be Serializable to pass through the Intent, and an
     * Activity is not.
     */
    transient DialogAppInstallForUpdateActivity activity;

    @Override
    public void onCreate(DialogAppInstallForUpdateActivity activity) {
        this.activity = activity;
        LayoutInflater.from(activity).inflate(R.layout.update2345_dialog_loading, activity.container);
        // Checking the state first covers a check that ended before this dialog was created, when
        // no finish callback would come.
        if (UpdateManager.checkState == 1) {
            // 检查已经结束
            dismiss();
        } else {
            // UpdateManager holds one listener, so this replaces any earlier one.
            UpdateManager.finishListener = this;
        }
    }

    @Override
    public void onFinish() {
        dismiss();
    }

    @Override
    public void onClick(DialogAppInstallForUpdateActivity activity, View v) {

    }

    @Override
    public void dismiss() {
        // The isFinishing guard keeps finish from running twice when onFinish and onCreate both
        // dismiss.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public void onDestory(DialogAppInstallForUpdateActivity activity) {
        // The listener is cleared only if it is still this object, so a newer loading dialog's
        // registration survives.
        if (UpdateManager.finishListener == this) {
            UpdateManager.finishListener = null;
        }
        // Drops the activity so a late onFinish does nothing.
        this.activity = null;
    }
}
