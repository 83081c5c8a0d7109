package com.welvalor.sdk.activity;

import android.view.View;

/**
 * Forwards clicks to openMine and keeps a strong reference to the activity.
 */
class OpenClickListener implements View.OnClickListener {
	final FeedbackMainActivity activity;

	OpenClickListener(FeedbackMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.openMine();
	}
}
