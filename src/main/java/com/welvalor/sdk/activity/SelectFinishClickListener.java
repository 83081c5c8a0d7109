/*
 * Closes the image picker when clicked, without setting a result. ImageSelectActivity attaches it
 * to its back view.
 */
package com.welvalor.sdk.activity;

import android.view.View;

class SelectFinishClickListener implements View.OnClickListener {
	final ImageSelectActivity activity;

	SelectFinishClickListener(ImageSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}
}
