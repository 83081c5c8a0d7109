package com.welvalor.sdk.activity;

import android.view.View;

class OnMainTitleClickListener implements View.OnClickListener {
	final FeedbackMainActivity activity;

	OnMainTitleClickListener(FeedbackMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// The title works as the back button, as on the mine screen.
		activity.finish();
	}
}
