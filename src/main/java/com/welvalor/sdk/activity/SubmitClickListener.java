package com.welvalor.sdk.activity;

import android.view.View;

/**
 * Forwards clicks to submitFeedback and keeps a strong reference to the activity.
 */
class SubmitClickListener implements View.OnClickListener {
	final FeedbackMainActivity activity;

	SubmitClickListener(FeedbackMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.submitFeedback();
	}
}
