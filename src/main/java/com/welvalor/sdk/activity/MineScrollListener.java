/*
 * On any scroll state change of the my-feedback list, hides the soft keyboard for the focused view
 * and clears its focus. Scroll positions are ignored.
 */
package com.welvalor.sdk.activity;

import android.view.View;
import android.widget.AbsListView;

import com.welvalor.sdk.utils.ContextUtils;

/**
 * 在滚动时退出键盘
 */
class MineScrollListener implements AbsListView.OnScrollListener {
	final FeedbackMineActivity activity;

	MineScrollListener(FeedbackMineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Nothing happens when no view has focus.
		View focus = activity.getCurrentFocus();
		if( focus != null ) {
			ContextUtils.hideKeyboard( activity, focus );
			focus.clearFocus();
		}
	}
}
