/*
 * Shows the user's own submitted feedback as a paged list. onCreate builds the empty list and
 * adapter, wires the list view, then requests the first page. Clicking the footer requests the
 * next page. MineLoadCallback feeds each result, or null on failure, back through
 * onFeedbackPageLoaded. nextOffset carries the start of the next page between requests, and items
 * collects every page shown.
 */
package com.welvalor.sdk.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.welvalor.sdk.FeedbackConfig;
import com.welvalor.sdk.R;
import com.welvalor.sdk.adapter.FeedbackListAdapter;
import com.welvalor.sdk.api.FeedbackRequests;
import com.welvalor.sdk.app.FeedbackBaseActivity;
import com.welvalor.sdk.model.FeedbackPageResult;
import com.welvalor.sdk.utils.ContextUtils;
import com.welvalor.sdk.volley.request.NetworkSetup;
import com.welvalor.sdk.widget.DropDownListView;

import java.util.ArrayList;
import java.util.List;

public class FeedbackMineActivity extends FeedbackBaseActivity {
	private List         items;
	/**
	 * Zero with a non-empty list is read by requestData as the end of the data.
	 */
	private int          nextOffset; // 当前加载数据的起始位置
	private View         emptyView;
	private FeedbackListAdapter adapter;
	DropDownListView listView;

	private void initData() {
		this.nextOffset = 0;
		this.items = new ArrayList();
		this.adapter = new FeedbackListAdapter( this, items );
		this.adapter.setShowUserName( false );
	}

	private void initViews(Bundle savedInstanceState) {
		this.listView = (DropDownListView) this.findViewById( R.id.feedback_content_drop_down_list_view );
		this.findViewById( R.id.feedback_top_title_main ).setOnClickListener( new MineFinishClickListener(this) );

		this.listView = (DropDownListView)this.findViewById( R.id.feedback_content_drop_down_list_view );
		// Pull-down refresh is off. More rows load only when the bottom footer is clicked, because
		// auto-load on bottom is disabled.
		this.listView.setDropDownStyle( false );
		this.listView.setOnBottomStyle( true );
		this.listView.setAutoLoadOnBottom( false );
		this.listView.setAdapter( adapter );
		this.listView.setFooterDefaultText( getString( R.string.feedback_loading_data ) );
		this.listView.setFooterNoMoreText( getString( R.string.feedback_no_more_data ) );
		this.listView.setOnBottomListener( new MineRefreshListener(this) );
		this.listView.setOnScrollListener( new MineScrollListener(this) );

		this.emptyView = this.findViewById( R.id.feedback_mine_feedback_empty_layout );
		this.emptyView.setVisibility( View.GONE );
	}

	/**
	 * Lets MineLoadCallback, a separate class, reach the private onFeedbackLoaded.
	 */
	static void onFeedbackPageLoaded(FeedbackMineActivity activity, FeedbackPageResult pageResult) {
		activity.onFeedbackLoaded( pageResult );
	}

    /**
     * 处理反馈列表的加载结果
     */
    private void onFeedbackLoaded(FeedbackPageResult pageResult) {
	    // A null, failed or empty page adds nothing and keeps nextOffset, so the next request asks
	    // for the same offset again.
	    if( pageResult != null && pageResult.isSuccess() ) {
		    if( pageResult.getItems() != null && pageResult.getItems().size() > 0 ) {
			    this.items.addAll( pageResult.getItems() );
			    this.nextOffset = pageResult.getNextOffset();

			    if( adapter != null ) {
				    adapter.setItems( items );
			    }
		    }
	    }

	    // Visibility follows the whole list, not this page: after any page has loaded, a later
	    // failure still keeps the list shown.
	    if( this.items != null && this.items.size() > 0 ) {
		    this.listView.setFooterDefaultText( this.getString(R.string.feedback_load_more_data) );
		    this.emptyView.setVisibility( View.GONE );
		    this.listView.setVisibility( View.VISIBLE );
	    } else {
		    this.emptyView.setVisibility( View.VISIBLE );
		    this.listView.setVisibility( View.GONE );
	    }
    }

	/**
	 * Offline, it ends the refresh and passes null to onFeedbackLoaded so the right view shows,
	 * and it toasts only after a first page has loaded. If nextOffset is 0 while items exist, the
	 * last page gave 0 as next offset, so it reports there is no more data.
	 */
	final void requestData() {
		if( !ContextUtils.isNetworkAvailable( this ) ) {
			this.listView.onRefreshComplete();
			this.onFeedbackLoaded( null );
			if( nextOffset > 0 ) {
				this.showToast( this.getString(R.string.feedback_network_disabled) );
			}
		} else if( nextOffset == 0 && this.items != null && this.items.size() > 0 ) {
			this.showToast( this.getString(R.string.feedback_no_more_data_text) );
			this.listView.onRefreshComplete();
		} else {
			// 列表为空时每页5条，否则每页30条
			int pageSize = ( this.items == null || this.items.size() <= 0 ) ? 5 : 30;
			// Example: the first call asks for 5 rows from offset 0. If 5 arrive with next offset
			// 5, the next call asks for 30 from 5. MineLoadCallback acts only on code 8194L.
			FeedbackRequests.fetchMyFeedbackList( this, nextOffset, pageSize, 8194L, new MineLoadCallback(this) );
		}
	}

	@Override
	protected void onMessageReceived(Message message) {
		super.onMessageReceived( message );
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		this.setContentView( R.layout.activity_feedback_mine );

		// 是否需要考虑状态栏样式
		if( FeedbackConfig.getInstance().isStatusBarFit() ) {
			this.setupStatusBar();
			this.setClipPaddingView( this.findViewById(R.id.feedback_title_top_layout) );
		}

		NetworkSetup.init( this );
		// Order matters: initData creates the adapter that initViews attaches, and requestData
		// uses the listView that initViews sets.
		this.initData();
		this.initViews( savedInstanceState );
		this.requestData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
