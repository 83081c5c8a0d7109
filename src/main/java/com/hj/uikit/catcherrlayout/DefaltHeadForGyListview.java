/*
 * Default pull-down header used by CatchErrLayout when no other header is set: a LinearLayout that
 * inflates a progress-bar layout into itself on every constructor path.
 */
package com.hj.uikit.catcherrlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.hj.uikit.R;

public class DefaltHeadForGyListview extends LinearLayout {
	private ProgressBar base_loading_progress;

	public DefaltHeadForGyListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(attrs);
	}

	public DefaltHeadForGyListview(Context context) {
		super(context);
		initViews(null);
	}

	public DefaltHeadForGyListview(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(attrs);
	}

	/**
	 * 初始化 主 控件 于多种Head实现
	 */
	protected void initViews(AttributeSet attrs) {
		// Inflating with this as root attaches the layout's views to the header; only the progress
		// bar reference is kept.
		base_loading_progress = (ProgressBar) LayoutInflater.from(getContext()).inflate(R.layout.hjview_layout_catcherrlayout_defalt_header, this)
				.findViewById(R.id.base_loading_progress);
	}
}
