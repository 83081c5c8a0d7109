/*
 * Hides the soft keyboard and clears focus from whichever view of the feedback activity holds it,
 * each time a list's scroll state changes. Scroll position updates are ignored.
 */
package com.welvalor.sdk.activity;

import android.view.View;
import android.widget.AbsListView;

import com.welvalor.sdk.utils.ContextUtils;

/**
 * ListView 滚动时，隐藏软键盘
 */
class HideKeyboardScrollListener implements AbsListView.OnScrollListener {
	final FeedbackMainActivity activity;

	HideKeyboardScrollListener(FeedbackMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any state change triggers this, including the change when scrolling stops.
		View focus = activity.getCurrentFocus();
		if( focus != null ) {
			ContextUtils.hideKeyboard( activity, focus );
			focus.clearFocus();
		}
	}
}
