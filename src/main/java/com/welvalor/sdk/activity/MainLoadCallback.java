/*
 * Handles responses to the main feedback list request and acts only on request code 4097. Either
 * outcome ends the list's refresh. Success also parses the body into a page result and passes it
 * to onFeedbackPageLoaded, while failure passes nothing on.
 */
package com.welvalor.sdk.activity;

import com.welvalor.sdk.model.FeedbackPageResult;
import com.welvalor.sdk.volley.request.RequestCallback;

import java.util.Map;

/**
 * 加载反馈消息时，不论请求成功、还是失败，都需要关闭刷新视图
 */
class MainLoadCallback implements RequestCallback {
	final FeedbackMainActivity activity;

	MainLoadCallback(FeedbackMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onFailure(String response, String url, long requestCode) {
		if( 4097L == requestCode ) {
			activity.listView.onRefreshComplete();
		}
	}

	@Override
	public void onSuccess(String response, Map headers, String url, long requestCode ) {
		if( 4097L == requestCode ) {
			activity.listView.onRefreshComplete();

			FeedbackPageResult pageResult = FeedbackPageResult.parse( response );
			FeedbackMainActivity.onFeedbackPageLoaded( activity, pageResult );
		}
	}
}
