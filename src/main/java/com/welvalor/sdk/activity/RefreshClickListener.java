/*
 * On click, puts the main feedback list into its refreshing state, then asks the activity to
 * request data.
 */
package com.welvalor.sdk.activity;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
	final FeedbackMainActivity activity;

	RefreshClickListener(FeedbackMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.listView.startRefresh();
		activity.requestData();
	}
}
