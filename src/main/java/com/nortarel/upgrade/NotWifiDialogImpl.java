/*
 * Warning shown when the device is not on Wi-Fi. Confirm starts the download with mobile data, and
 * cancel just closes. Either choice finishes the host activity.
 */
package com.nortarel.upgrade;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 非WiFi网络提示框：继续用流量下载，或取消
 */
public class NotWifiDialogImpl implements IUpdateDialog {

    /**
     * Read once in onCreate and handed to the download in onClick.
     */
    private UpdateInfo mUpdateInfo;

    @Override
    public void onCreate(DialogAppInstallForUpdateActivity activity) {
        LayoutInflater.from(activity).inflate(R.layout.update2345_dialog_not_wifi, activity.container);

        Button btnConfirm = (Button) activity.findViewById(R.id.update2345_btn_confirm);
        btnConfirm.setOnClickListener(activity);
        TextView tvCancel = (TextView) activity.findViewById(R.id.update2345_btn_cancel);
        tvCancel.setOnClickListener(activity);

        mUpdateInfo = (UpdateInfo) activity.getIntent().getSerializableExtra("UpdateInfo");
    }

    @Override
    public void onClick(DialogAppInstallForUpdateActivity activity, View v) {
        int id = v.getId();
        if (id == R.id.update2345_btn_confirm) {
            // The download starts before the activity finishes, with the activity as its context.
            UpdateManager.startDownload(activity, mUpdateInfo);
            activity.finish();
        } else if (id == R.id.update2345_btn_cancel) {
            // Cancel starts nothing.
            activity.finish();
        }
    }

    @Override
    public void dismiss() {

    }

    @Override
    public void onDestory(DialogAppInstallForUpdateActivity activity) {

    }
}
