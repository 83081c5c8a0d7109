/*
 * Hosts a single update dialog whose behaviour comes from the IUpdateDialog passed as the "type"
 * extra. The activity only supplies a FrameLayout container and acts as the click listener for the
 * dialog's views, forwarding each click to the dialog. On destroy it calls the dialog's `dismiss`
 * and then `onDestory`.
 */
package com.nortarel.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 升级弹框的载体，弹框内容由Intent中的"type"（IUpdateDialog）决定
 */
public class DialogAppInstallForUpdateActivity extends Activity implements View.OnClickListener {

    /**
     * Public so dialog implementations can inflate their layouts straight into it.
     */
    public ViewGroup container;

    private IUpdateDialog type;
    private boolean disableBackKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        setContentView(container);

        Intent intent = getIntent();
        // Without a "type" extra there is nothing to show, so the activity closes before any
        // dialog code runs.
        type = (IUpdateDialog) intent.getSerializableExtra("type");
        disableBackKey = intent.getBooleanExtra("disableBackKey", false);
        if (type == null) {
            finish();
            return;
        }
        // The dialog inflates its views and wires their clicks back to this activity's onClick.
        type.onCreate(this);
    }

    @Override
    public void onClick(View v) {
        if (type != null) {
            type.onClick(this, v);
        }
    }

    @Override
    public void onBackPressed() {
        // When the Intent sets disableBackKey, back presses are swallowed, so only the dialog's
        // own buttons can close it.
        if (disableBackKey) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (type != null) {
            // `dismiss` comes before `onDestory`, so a dialog can still use its activity reference
            // while closing.
            type.dismiss();
            type.onDestory(this);
        }
        super.onDestroy();
    }
}
