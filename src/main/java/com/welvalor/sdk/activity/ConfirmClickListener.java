/*
 * Commits the picker's selection: it returns the selected images under "select_result" with
 * RESULT_OK, or RESULT_CANCELED when nothing is selected, and closes the picker in both cases.
 */
package com.welvalor.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * 选择后提交
 */
class ConfirmClickListener implements View.OnClickListener {
	final ImageSelectActivity activity;

	ConfirmClickListener(ImageSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if( activity.selectedImages != null && activity.selectedImages.size() > 0 ) {
			// 提交结果
			Intent intentResult = new Intent();
			intentResult.putParcelableArrayListExtra( "select_result", activity.selectedImages );
			activity.setResult( Activity.RESULT_OK, intentResult );
		} else {
			activity.setResult( Activity.RESULT_CANCELED );
		}
		activity.finish();
	}
}
