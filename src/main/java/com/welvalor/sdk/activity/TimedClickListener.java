/*
 * Holds a timestamp fixed at construction and passes it with the activity to onTimedClick on every
 * click, so each timestamp needs its own listener.
 */
package com.welvalor.sdk.activity;

import android.view.View;

class TimedClickListener implements View.OnClickListener {
	final FeedbackMainActivity activity;
	private long             timestamp;

	public TimedClickListener(FeedbackMainActivity activity, long timestamp) {
		this.activity  = activity;
		this.timestamp = timestamp;
	}

	@Override
	public void onClick(View view) {
		FeedbackMainActivity.onTimedClick( activity, this.timestamp );
	}
}
