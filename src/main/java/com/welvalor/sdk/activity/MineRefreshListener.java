/*
 * Footer click on the my-feedback list: shows the refreshing state, then asks requestData for the
 * next page or the end notice.
 */
package com.welvalor.sdk.activity;

import android.view.View;

/**
 * 加载更多
 */
class MineRefreshListener implements View.OnClickListener {
	final FeedbackMineActivity activity;

	MineRefreshListener(FeedbackMineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.listView.startRefresh();
		activity.requestData();
	}
}
