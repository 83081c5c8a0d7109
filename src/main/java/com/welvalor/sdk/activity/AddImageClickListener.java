package com.welvalor.sdk.activity;

import android.view.View;

/**
 * The "add" image slot opens the image picker.
 */
class AddImageClickListener implements View.OnClickListener {
	final FeedbackMainActivity activity;

	AddImageClickListener(FeedbackMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.openImagePicker();
	}
}
