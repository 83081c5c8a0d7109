package com.welvalor.sdk.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the "characters left" tip in step with the content (at most 200 characters).
 */
class ContentTextWatcher implements TextWatcher {
	final FeedbackMainActivity activity;

	ContentTextWatcher(FeedbackMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.updateContentTips( Math.max( 0, 200 - s.length() ) );
	}
}
