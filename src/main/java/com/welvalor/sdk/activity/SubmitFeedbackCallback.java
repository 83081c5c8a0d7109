/*
 * Reports the outcome of a feedback submission to the main activity, whatever the request code. A
 * parsed, successful response calls onSubmitSuccess. A network failure reports no message. An
 * unsuccessful body reports the server's message, or null when the body could not be parsed.
 */
package com.welvalor.sdk.activity;

import com.welvalor.sdk.model.FeedbackResponse;
import com.welvalor.sdk.volley.request.RequestCallback;

import java.util.Map;

class SubmitFeedbackCallback implements RequestCallback {
	final FeedbackMainActivity activity;

	SubmitFeedbackCallback(FeedbackMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onFailure(String response, String url, long requestCode) {
		FeedbackMainActivity.onSubmitFailed( activity, null );
	}

	@Override
	public void onSuccess(String response, Map headers, String url, long requestCode ) {
		FeedbackResponse feedback = FeedbackResponse.parse( response );
		if( feedback != null && feedback.isSuccess() ) {
			activity.onSubmitSuccess();
		} else {
			FeedbackMainActivity.onSubmitFailed( activity, feedback != null ? feedback.getMessage() : null );
		}
	}
}
