package com.welvalor.sdk.activity;

import com.welvalor.sdk.model.FeedbackResponse;
import com.welvalor.sdk.volley.request.RequestCallback;

import java.util.Map;

/**
 * Every outcome reaches onUploadResult with the request code. A null id means failure: a network
 * error, an unparsable body or an unsuccessful status. On success the id is passed as a string.
 */
class UploadImageCallback implements RequestCallback {
	final FeedbackMainActivity activity;

	UploadImageCallback(FeedbackMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onFailure(String response, String url, long requestCode) {
		FeedbackMainActivity.onUploadResult( activity, requestCode, null );
	}

	@Override
	public void onSuccess(String response, Map headers, String url, long requestCode ) {
		FeedbackResponse feedback = FeedbackResponse.parse( response );
		if( feedback != null && feedback.isSuccess() ) {
			FeedbackMainActivity.onUploadResult( activity, requestCode, String.valueOf( feedback.getId() ) );
		} else {
			FeedbackMainActivity.onUploadResult( activity, requestCode, null );
		}
	}
}
