/*
 * Handles responses to the my-feedback list request and acts only on request code 8194, the code
 * requestData sends. Failure ends the refresh and reports a null page so the activity still picks
 * the empty or list view. Success ends the refresh and reports the parsed page.
 */
package com.welvalor.sdk.activity;

import com.welvalor.sdk.model.FeedbackPageResult;
import com.welvalor.sdk.volley.request.RequestCallback;

import java.util.Map;

/**
 * 加载“我的反馈提交历史消息”时，不论请求成功、还是失败，都需要关闭刷新视图
 */
class MineLoadCallback implements RequestCallback {
	final FeedbackMineActivity activity;

	MineLoadCallback(FeedbackMineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onFailure(String response, String url, long requestCode) {
		if( 8194L == requestCode ) {
			activity.listView.onRefreshComplete();
			FeedbackMineActivity.onFeedbackPageLoaded( activity, null );
		}
	}

	@Override
	public void onSuccess(String response, Map headers, String url, long requestCode ) {
		if( 8194L == requestCode ) {
			activity.listView.onRefreshComplete();

			FeedbackPageResult pageResult = FeedbackPageResult.parse( response );
			FeedbackMineActivity.onFeedbackPageLoaded( activity, pageResult );
		}
	}
}
