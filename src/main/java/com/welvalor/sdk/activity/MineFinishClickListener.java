/*
 * Closes the my-feedback activity when clicked. FeedbackMineActivity attaches it to its top title
 * view.
 */
package com.welvalor.sdk.activity;

import android.view.View;

class MineFinishClickListener implements View.OnClickListener {
	final FeedbackMineActivity activity;

	MineFinishClickListener(FeedbackMineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}
}
