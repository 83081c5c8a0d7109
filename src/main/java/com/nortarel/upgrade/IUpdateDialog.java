/*
 * Contract for dialog content driven by the host activity: built in onCreate, given every click,
 * then `dismiss` and `onDestory` on teardown.
 */
package com.nortarel.upgrade;

import android.view.View;

import java.io.Serializable;

/**
 * 弹框的内容，由DialogAppInstallForUpdateActivity驱动（通过Intent的"type"传入，所以是Serializable）
 */
public interface IUpdateDialog extends Serializable {

    void onCreate(DialogAppInstallForUpdateActivity activity);

    void onClick(DialogAppInstallForUpdateActivity activity, View v);

    void dismiss();

    void onDestory(DialogAppInstallForUpdateActivity activity);
}
