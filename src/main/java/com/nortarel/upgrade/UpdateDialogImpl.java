/*
 * Supplies the content and button handling of the update dialog shown by
 * DialogAppInstallForUpdateActivity. onCreate inflates the layout into the activity's container
 * and fills the title and a scrollable changelog from the UpdateInfo extra. It also registers the
 * activity as click listener for both buttons, and onClick tells them apart by view id. A static
 * UpdateManager.dialogListener, when set, replaces the default confirm action and is cleared in
 * onDestory.
 */
package com.nortarel.upgrade;

import android.content.Intent;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class UpdateDialogImpl implements IUpdateDialog {

    DialogAppInstallForUpdateActivity activity;

    private UpdateInfo mUpdateInfo;

    @Override
    public void onCreate(DialogAppInstallForUpdateActivity activity) {
        this.activity = activity;
        LayoutInflater.from(activity).inflate(R.layout.update2345_dialog_update, activity.container);

        TextView tvTitle = (TextView)activity.findViewById(R.id.update2345_title);
        TextView tvContent = (TextView)activity.findViewById(R.id.update2345_content);
        Button btnConfirm = (Button)activity.findViewById(R.id.update2345_btn_confirm);
        btnConfirm.setOnClickListener(activity);
        TextView tvCancel = (TextView)activity.findViewById(R.id.update2345_btn_cancel);
        tvCancel.setOnClickListener(activity);

        Intent intent = activity.getIntent();
        // The activity must be started with a Serializable UpdateInfo under "UpdateInfo"; without
        // it the next lines throw NullPointerException.
        mUpdateInfo = (UpdateInfo) intent.getSerializableExtra("UpdateInfo");
        tvTitle.setText(activity.getString(R.string.update2345_update_title_text, mUpdateInfo.user_version));
        tvContent.setText(mUpdateInfo.updatelog);
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        // A forced update hides cancel, leaving confirm as the only button.
        if (mUpdateInfo.update_level == UpdateInfo.UPDATE_LEVEL_FORCE) {
            tvCancel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(DialogAppInstallForUpdateActivity activity, View v) {
        int id = v.getId();
        if (id == R.id.update2345_btn_cancel) {
            if (UpdateManager.dialogListener != null)
                UpdateManager.dialogListener.onCancel();
            activity.finish();
        } else if (id == R.id.update2345_btn_confirm) {
            // A listener takes over confirm entirely; without one, UpdateManager.startUpdate
            // begins the update.
            if (UpdateManager.dialogListener != null)
                UpdateManager.dialogListener.onConfirm();
            else
                UpdateManager.startUpdate(activity, mUpdateInfo);
            // For a forced update the dialog stays open after confirm.
            if (mUpdateInfo.update_level != UpdateInfo.UPDATE_LEVEL_FORCE)
                activity.finish();
        }
    }

    @Override
    public void dismiss() {

    }

    @Override
    public void onDestory(DialogAppInstallForUpdateActivity activity) {
        // Clearing the static listener keeps it from applying to a later dialog or holding its
        // owner after this activity is destroyed.
        UpdateManager.dialogListener = null;
    }
}
