/*
 * Declares what a list view with load-more support must provide: a listener for loading more,
 * switches for bottom-triggered loading and completion or error states, and access to its
 * CommonAdapter.
 */
package com.hj.uikit.catcherrlayout.loadmore;

import com.hj.uikit.catcherrlayout.adapter.CommonAdapter;

/**
 * 加载更多的相关接口
 */
public interface LoadMoreController {
    //加载更多监听接口
    interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Registers the single callback type this interface defines.
     */
    void setOnLoadMoreListener(OnLoadMoreListener listener);
    void setOnRefreshWhenScrollToButtom(boolean refreshWhenToBottom);
    void setLoadCompleted(boolean isLoad);
    void setLoadErr();
    boolean onTheLastBottom();
    CommonAdapter getCommonAdapter();
    boolean canAlldataFullScreen();
    void setCanLoadMore(boolean canLoadMore);
    /**
     * when to the bottom ,autoLoadMore.
     */
    void autoLoadMore();
}
