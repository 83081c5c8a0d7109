package com.welvalor.sdk.activity;

import android.view.View;

import com.welvalor.sdk.R;
import com.welvalor.sdk.utils.ContextUtils;

class CopyFallbackClickListener implements View.OnClickListener {
	final FeedbackMainActivity activity;

	CopyFallbackClickListener(FeedbackMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// qqNumber is copied only when the package in appPackage is not installed. Otherwise
		// this click does nothing.
		if( !ContextUtils.isAppInstalled( activity, activity.appPackage ) ) {
			ContextUtils.copyToClipboard( activity, activity.qqNumber );
			activity.showToast( activity.getString(R.string.feedback_clipboard_text) );
		}
	}
}
