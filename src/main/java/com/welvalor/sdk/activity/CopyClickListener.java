package com.welvalor.sdk.activity;

import android.view.View;

import com.welvalor.sdk.R;
import com.welvalor.sdk.utils.ContextUtils;

class CopyClickListener implements View.OnClickListener {
	final FeedbackMainActivity activity;

	CopyClickListener(FeedbackMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// wechatNumber is read at click time, so later changes to it apply without a new listener.
		ContextUtils.copyToClipboard( activity, activity.wechatNumber );
		activity.showToast( activity.getString(R.string.feedback_clipboard_text) );
	}
}
