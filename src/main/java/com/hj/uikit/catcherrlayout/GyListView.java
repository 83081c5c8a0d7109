/*
 * A ListView that manages a load-more footer: init() adds one RelativeLayout footer, and the
 * loading, no-more-data and error views are swapped in and out as its children. onTouch records
 * whether the finger last moved up, and onScrollStateChanged combines that with the bottom check
 * to pick a footer and call the listener's onLoadMore after a delay. The caller must end each load
 * with setLoadCompleted or setLoadErr, which clear the in-progress flag; until then no further
 * load starts. While isFresh is true, reaching the bottom shows a wait warning instead of loading.
 */
package com.hj.uikit.catcherrlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hj.uikit.R;
import com.hj.uikit.catcherrlayout.adapter.CommonAdapter;
import com.hj.uikit.catcherrlayout.loadmore.LoadMoreController;

public class GyListView extends ListView implements View.OnTouchListener, AbsListView.OnScrollListener, LoadMoreController {
    private static final String TAG = "HJ_UIkit_GyListView";


    private View mLoadMoreView;//加载更多布局
    private View mLoadCompleteView;//加载完成布局
    private View mLoadErrView;//加载出错的foot;

    private TextView tvErrFoot;

    //是否正在加载更多
    private boolean mIsLoadingOrComplete = false;
    private LoadMoreController.OnLoadMoreListener mOnLoadMoreListener;

    /**
     * Chooses what setLoadCompleted shows when there is no more data: 0 shows the complete footer
     * at once, 1 shows it after 200 ms only if the rows overflow the screen, 2 shows nothing; any
     * other value acts like 0.
     */
    private int  nodataMoreMode=0;// 0, 1 or 2
    private boolean mIsAllVisible;

    /**
     * Set by setLoadCompleted(true) and by setLoadErr; while true, an idle stop at the bottom with
     * an empty footer puts the loading view back.
     */
    private boolean isNeedToLoadMore = false;
    //是否更新全部,如下拉时
    private boolean isFresh = true;
    /**
     * When false, setLoadCompleted always takes the no-more-data path, and neither scrolling nor
     * autoLoadMore starts a load.
     */
    private boolean canLoadMore=true;

    private CharSequence defaltErrStr ;
    private CharSequence defaltNodataStr ;
    private CharSequence defaltWarnWhenRefreshStr ;
    private CharSequence defaltWarnWhenPullStr ;
    private CharSequence defaltLoadingStr;

    public GyListView(Context context) {
        this(context, null);
    }

    public GyListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public GyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // All five strings are read here, before init(), because init() copies the loading and
        // no-data text into the inflated footers. Any attribute left unset or empty, or a list
        // made without attributes, falls back to the built-in text.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GyListView, defStyle, 0);
        defaltErrStr = a.getText(R.styleable.GyListView_defalt_err_str);
        defaltNodataStr = a.getText(R.styleable.GyListView_defalt_nodata_str);
        defaltWarnWhenRefreshStr = a.getText(R.styleable.GyListView_defalt_warn_when_refresh_str);
        defaltWarnWhenPullStr= a.getText(R.styleable.GyListView_defalt_warn_when_pull_str);
        defaltLoadingStr = a.getText(R.styleable.GyListView_defalt_loading_str);

        if (TextUtils.isEmpty(defaltErrStr)) {
            defaltErrStr = "上拉加载更多";
        }
        if (TextUtils.isEmpty(defaltNodataStr)) {
            defaltNodataStr = "没有更多数据啦";
        }
        if (TextUtils.isEmpty(defaltWarnWhenRefreshStr)) {
            defaltWarnWhenRefreshStr = "请等待,刷新数据中...";
        }
        if (TextUtils.isEmpty(defaltWarnWhenPullStr)) {
            defaltWarnWhenPullStr = "松开加载更多";
        }
        if (TextUtils.isEmpty(defaltLoadingStr)) {
            defaltLoadingStr = "正在加载更多...";
        }

        a.recycle();
        init(context);
    }


    /**
     * The list's only footer; the three state views are attached to it as children rather than
     * being list footers. Adding a view that already has a parent throws, so every add below is
     * preceded by removing all three, and removing a view that is not attached does nothing.
     */
    RelativeLayout footerParent;

    private void init(Context context) {
        //加载更多样式
        mLoadMoreView = LayoutInflater.from(context).inflate(R.layout.hjview_layout_catcherrlayout_defalt_load_more, null);
        TextView tvLoad=(TextView) mLoadMoreView.findViewById(R.id.tv_loading);
        if(tvLoad!=null){
            tvLoad.setText(defaltLoadingStr);
        }
        //加载完成样式
        mLoadCompleteView = LayoutInflater.from(context).inflate(R.layout.hjview_layout_catcherrlayout_defalt_load_complete, null);
        TextView tvnodata=(TextView) mLoadCompleteView.findViewById(R.id.tv_nodata);
        if(tvnodata!=null){
            tvnodata.setText(defaltNodataStr);
        }
        // 加载出错布局
        mLoadErrView = LayoutInflater.from(context).inflate(R.layout.hjview_layout_catcherrlayout_defalt_load_foot_err, null);
        tvErrFoot= (TextView) mLoadErrView.findViewById(R.id.tv_foot_err);
        setOnScrollListener(this);
        setOnTouchListener(this);
        footerParent = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.hjview_layout_gylistview_foot_prarent, null);
        // Added before any adapter is set, so ListView wraps the adapter in a
        // HeaderViewListAdapter; getCommonAdapter relies on that cast, and getAdapter().getCount()
        // counts this footer.
        addFooterView(footerParent);
        setFooterDividersEnabled(false);
    }

    /**
     * Y of the previous touch event, seeded from the first event ever received, because
     * isFirstClick is never set back to true.
     */
    float lastY;

    boolean isFirstClick=true;
    boolean isUpMove=false;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(isFirstClick){
            lastY= event.getY();
            isFirstClick=false;
        }
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                float nowY=event.getY();
                // A finger moving toward the top scrolls the list toward its end; for example
                // lastY 500 and nowY 480 set isUpMove, while an equal Y clears it.
                if(nowY<lastY){
                    isUpMove=true;
                }else{
                    isUpMove=false;
                }
                lastY=nowY;
                break;
            case MotionEvent.ACTION_UP:

                break;
        }
        // Returning false leaves the event to the ListView's own scrolling.
        return false;
    }

    private void setFootErrShow(CharSequence showStr){
        tvErrFoot.setText(showStr);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滚动到底部
            if(isUpMove){
                if(onTheLastBottom()){
                    // In refresh mode, a pull at the bottom only shows the error footer with the
                    // wait warning and never starts a load.
                    if(isFresh&&canLoadMore){
                        //禁止加载更多
                        if(getFooterViewsCount()!=0){
                            footerParent.removeView(mLoadErrView);
                            footerParent.removeView(mLoadMoreView);
                            footerParent.removeView(mLoadCompleteView);
                        }

                        footerParent.addView(mLoadErrView);
                        if (tvErrFoot != null) {
                              setFootErrShow(defaltWarnWhenRefreshStr);
                        }
                    }else{
                        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){

                            // On idle the error footer is dropped; if loads are still expected,
                            // the loading view takes its place just below.
                            if(footerParent.getChildCount()!=0){
                                footerParent.removeView(mLoadErrView);
                            }

                            if(nodataMoreMode==2&&!isNeedToLoadMore){
                                //不显示数据完成的情况,如果不是刷新的结果，不做后可操作
                                return;
                            }

                            if(footerParent.getChildCount()==0&&isNeedToLoadMore) {
                                footerParent.addView(mLoadMoreView);
                            }
                        }else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){

                            // While dragging, the error text becomes the release hint; it is seen
                            // only if the error view is attached.
                            setFootErrShow(defaltWarnWhenPullStr);

                        }

                        // The adapter count includes the footer, so more than 1 means at least one
                        // data row, and count - 1 is the footer's position, so a load fires only
                        // once the footer is on screen. Example: 10 rows give count 11, needing
                        // last visible position 10.
                        if (getAdapter() != null && getAdapter().getCount() > 1 && canLoadMore){
                            if (view.getLastVisiblePosition() == getAdapter().getCount() - 1 && scrollState == SCROLL_STATE_IDLE && !mIsLoadingOrComplete && isUpMove) {

                                if(!isFresh){
                                    if(mOnLoadMoreListener!=null){
                                        // Set before posting so later scroll events queue no
                                        // second load; only setLoadCompleted or setLoadErr clear
                                        // it.
                                        mIsLoadingOrComplete = true;
                                        postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mOnLoadMoreListener.onLoadMore();
                                            }
                                        },200);
                                    }
                                }
                            }
                        }
                    }
                }
            }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mIsAllVisible = totalItemCount == visibleItemCount;
    }

    /**
     * 加载更多监听器
     */
    @Override
    public void setOnLoadMoreListener(LoadMoreController.OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    /**
     * 下拉刷新时是否触发加载更多
     * @param isFresh
     */
    @Override
    public void setOnRefreshWhenScrollToButtom(boolean isFresh) {
        this.isFresh = isFresh;
    }

    /**
     * 加载完成
     */
    @Override
    public void setLoadCompleted(boolean isNeedToLoadMore) {

        // The loading footer returns only when more data exists and loading is allowed; otherwise
        // the flag is cleared and the complete footer follows nodataMoreMode.
        if(isNeedToLoadMore&&canLoadMore){
            this.isNeedToLoadMore=isNeedToLoadMore;
            if(footerParent.getChildCount()!=0){
                footerParent.removeView(mLoadMoreView);
                footerParent.removeView(mLoadCompleteView);
                footerParent.removeView(mLoadErrView);
            }

            footerParent.addView(mLoadMoreView);

        }else{
            this.isNeedToLoadMore=false;
            if(footerParent.getChildCount()!=0){
                footerParent.removeView(mLoadMoreView);
                footerParent.removeView(mLoadCompleteView);
                footerParent.removeView(mLoadErrView);
            }

                if(nodataMoreMode==1){ //提供加载数据完成提示模式
                    // Runs after 200 ms, so canAlldataFullScreen sees the visible positions at
                    // that time; the index check keeps the view from being added twice, which
                    // would throw.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (canAlldataFullScreen()){
                                if(footerParent.indexOfChild(mLoadCompleteView)<0){ // 还没有加载当前布局
                                    footerParent.addView(mLoadCompleteView);
                                }
                                mLoadCompleteView.setVisibility(View.VISIBLE);
                            }
                        }
                    },200);

                }else if(nodataMoreMode==2){  //提供不显示数据完成提示模式

                }else{
                    footerParent.addView(mLoadCompleteView);
                }
        }

        // Reset so the next load needs a new upward move and is no longer blocked by the
        // in-progress flag.
        isUpMove=false;
        mIsLoadingOrComplete = false;
    }

    /**
     * 加载出错
     */
    @Override
    public void setLoadErr() {

        if(footerParent.getChildCount()!=0){
            footerParent.removeView(mLoadMoreView);
            footerParent.removeView(mLoadCompleteView);
            footerParent.removeView(mLoadErrView);
        }

        footerParent.addView(mLoadErrView);
        setFootErrShow(defaltErrStr);

        // Marks loading as still expected, so the next idle stop at the bottom swaps the error
        // footer for the loading view and a retry can start.
        isNeedToLoadMore=true;
        mIsLoadingOrComplete = false;
    }

    /**
     * 设置加载完成的FootView的显示模式
     * @param modeType 0（默认）：直接显示加载完成；1：延时后仅当数据超出一屏时显示加载完成；2：不显示加载完成
     */
    public void setFootNodataViewMode(int modeType) {
        nodataMoreMode=modeType;
    }


    /**
     * 判断是否填充全屏及更多
     * @return true填充全屏，否则false
     */
    @Override
    public boolean canAlldataFullScreen() {
        int count = getCount();
        int firstVisiblePos = getFirstVisiblePosition();
        int lastVisiblePos = getLastVisiblePosition();

        // False only when row 0 and the last position (the footer) are both visible, meaning
        // everything fits. Example: count 6, first 0, last 5 gives false; last 4 gives true.
        return !(firstVisiblePos == 0 && count == lastVisiblePos + 1);
    }
    /**
     * 是否到本地最底部
     * @return true是，否则false
     */
    @Override
    public boolean onTheLastBottom() {
        // Visible height plus scrolled distance reaching the total scroll range means the end of
        // the content is on screen.
        return computeVerticalScrollExtent() + computeVerticalScrollOffset() >=
                computeVerticalScrollRange();
    }

    /**
     * 是否加载更多
     *
     * @return 加载更多
     */
    public boolean isLoadMore() {
        // True from the moment a load is queued until setLoadCompleted or setLoadErr.
        return mIsLoadingOrComplete;
    }

    @Override
    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore=canLoadMore;
    }

    @Override
    public CommonAdapter getCommonAdapter() {
        // Unwraps the HeaderViewListAdapter that the footer causes; the cast to CommonAdapter
        // holds because both setters accept nothing else.
        return (getAdapter()!=null) ? ((CommonAdapter)((HeaderViewListAdapter)getAdapter()).getWrappedAdapter()): null;
    }

    /**
     * 自动加载更多
     */
    @Override
    public void autoLoadMore() {
        if (getAdapter() != null && getAdapter().getCount() > 1 && canLoadMore){
            if (getLastVisiblePosition() == getAdapter().getCount() - 1  && !mIsLoadingOrComplete) {
                if (mOnLoadMoreListener != null) {
                    // As on scrolling: set before the delayed call, so a second call queues no
                    // second load.
                    mIsLoadingOrComplete = true;
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "autoLoadMore===============");
                            mOnLoadMoreListener.onLoadMore();
                        }
                    },300);
                }
            }
        }
    }

    public void setCommonAdapter(CommonAdapter adapter) {
        // Skips the type check in setAdapter; the parameter type already guarantees a
        // CommonAdapter.
        super.setAdapter(adapter);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter fails instanceof and also throws.
        if (adapter instanceof CommonAdapter) {
            super.setAdapter(adapter);
        }else {
            throw new RuntimeException("the adpter only can be extended CommonAdapter ");
        }
    }
 }
