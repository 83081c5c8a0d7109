/*
 * Wraps one scrollable content view in a pull-to-refresh frame and switches between a first-load
 * overlay, an error or no-data view and the content, according to results the caller reports back.
 * A refresh starts from a pull, a tap on the error view, firstLoadingView or refresh. Each of
 * these sets isRefresh and calls the RefreshLoadMoreListener. The caller answers with
 * setDateRefresh, setListRefresh or setDateRefreshErr, which all pass through stopRefresh. For
 * views implementing LoadMoreController, reaching the end triggers needloadMore, answered by
 * setDateLoadMore or setDateLoadMoreErr. The flags isRefresh, isLoadMore, hasMore and canMore gate
 * each other so a refresh and a load-more don't start together, and pulling stays disabled while
 * either runs.
 */
package com.hj.uikit.catcherrlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hj.uikit.R;
import com.hj.uikit.catcherrlayout.adapter.CommonAdapter;
import com.hj.uikit.catcherrlayout.loadmore.LoadMoreController;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.util.List;

/**
 * 实受加载更多 刷新view放错误view 空view 等的ui
 * 
 */
public class CatchErrLayout<D, T, K extends View> extends LinearLayout implements PtrUIHandler {
	private static String TAG = "HJ_UIkit_CatchErrLayout";

	/**
	 * Callbacks to the owner of the data; each refresh start calls onRefreshStart and then
	 * onRefresh, and stopRefresh calls onRefreshStop.
	 */
	public interface RefreshLoadMoreListener {
		public void onRefresh();

		public void onLoadMore();

		public void onRefreshStop();

		public void onRefreshStart();
	}

	public CatchErrLayout(Context context) {
		super(context);
	}

	/**
	 * 标记加载更多后是否还有更多
	 */
	private boolean hasMore = true;
	/**
	 * 标记列表是否正在刷新或加载更多
	 */
	private boolean isRefresh = false;
	private boolean isLoadMore = false;

	/** 是否能下拉刷新 */
	private boolean isCanRefresh = true;

	/**
	 * -1 means no icon; customExceptView then leaves the error image as it was.
	 */
	private int defaltErrIconId = -1;
	private int defaltNodataIconId = -1;
	private boolean canMore = true;
	/**
	 * 0 disables tap-to-retry and hides the retry hint; 1 keeps pull disabled on the error screen;
	 * 2, the default, allows both tap and pull.
	 */
	private int refreshMode = 2;
	/**
	 * Set by refresh(); from then on a tap on the error view calls refresh() instead of showing
	 * the loading overlay.
	 */
	private boolean refreshWitoutUi = false;
	private FrameLayout bootLl;
	private PtrHandler mRefreshListener;
	private View headView;

	public CatchErrLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CatchErrLayout);
			defaltErrIconId = ta.getResourceId(R.styleable.CatchErrLayout_defalt_err_icon, -1);
			defaltNodataIconId = ta.getResourceId(R.styleable.CatchErrLayout_defalt_nodata_icon, -1);
			ta.recycle();
		}
		// The layout must be inflated into this view first, because initLoadingView and
		// initExceptionView look up their containers by id inside it.
		View inflate = View.inflate(context, R.layout.hjview_layout_catcherrlayout, this);
		mLoadingView = initLoadingView(context);
		mLoadingView.setVisibility(View.GONE);
		mExceptView = initExceptionView(context);
		mExceptView.setVisibility(View.GONE);
		mPtrFrame = (PtrFrameLayout) inflate.findViewById(R.id.mPtrFrame);
		bootLl = (FrameLayout) inflate.findViewById(R.id.vg_content);
		// The header gets PtrUIHandler callbacks only if it implements that interface; this layout
		// is always registered so onUIRefreshBegin fires.
		View headView = getHeadForListView();
		mPtrFrame.setHeaderView(headView);
		if (headView instanceof PtrUIHandler)
			mPtrFrame.addPtrUIHandler((PtrUIHandler) headView);
		mPtrFrame.addPtrUIHandler(this);
		if (reFreshAbleView != null && reFreshAbleView instanceof LoadMoreController) {
			bootLl.addView(reFreshAbleView);
			((LoadMoreController) reFreshAbleView).setCanLoadMore(canMore);
			((LoadMoreController) reFreshAbleView).setOnLoadMoreListener(new LoadMoreController.OnLoadMoreListener() {
				@Override
				public void onLoadMore() {
					synchronized (this) {
						// Starts a page only when more pages exist, nothing is loading or
						// refreshing, and load-more is enabled; setLoadMoreCompleted clears
						// isLoadMore again.
						if (hasMore && !isLoadMore && !isRefresh && canMore) {// 列表不在刷新也不在加载更多中
							isLoadMore = true;
							needloadMore();
						}
					}
				}
			});
		}

		// The pull check tests reFreshAbleView rather than the frame's content, so a pull starts
		// only when the content view is scrolled to its top.
		mRefreshListener = new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				if (!isRefresh && !isLoadMore) {// 列表不在刷新也不在加载更多中
					refresh();
				}
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, reFreshAbleView, header);
			}
		};
		mPtrFrame.setPtrHandler(mRefreshListener);
		// Pulling stays off until a result path such as setDateRefresh or customExceptView enables
		// it.
		mPtrFrame.setEnabled(false);
	}

	public CatchErrLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child 0 is the inflated layout, so exactly one declared child is allowed; a third child
		// throws.
		if (getChildCount() > 2) {
			throw new RuntimeException("the CatchErrLayout must only has one children");
		}
		if (getChildCount() > 1) {
			if (reFreshAbleView == null) {
				// A child declared in XML becomes the content view unless setRefreshAble already
				// set one, and it is moved from this layout into vg_content.
				reFreshAbleView = (K) getChildAt(1);
				if (bootLl != null) {
					removeView(reFreshAbleView);
					bootLl.addView(reFreshAbleView);
					if (reFreshAbleView instanceof LoadMoreController) {
						((LoadMoreController) reFreshAbleView).setOnLoadMoreListener(new LoadMoreController.OnLoadMoreListener() {
							@Override
							public void onLoadMore() {
								synchronized (this) {
									if (hasMore && !isLoadMore && !isRefresh && canMore) {// 列表不在刷新也不在加载更多中
										isLoadMore = true;
										needloadMore();
									}
								}
							}
						});
					}
				}
			}
		}
	}

	/**
	 * 加载更多
	 */
	public void needloadMore() {
		if (mRefreshLoadMoreListner != null && hasMore && canMore) {
			// Pull is re-enabled later by doDataWithoutFullScreen or setDateLoadMoreErr.
			mPtrFrame.setEnabled(false);// 加载更多时，取消刷新动作
			mRefreshLoadMoreListner.onLoadMore();
		}
	}

	private View getHeadForListView() {
		if (headView == null) {
			headView = new DefaltHeadForGyListview(getContext());
		}
		return this.headView;
	}

	/**
	 * 设置下拉头部视图<br>
	 *  在头部刷新过程，接收状态并回调
	 */
	public View setHeaderView(View headView) {
		// The old header is unregistered before it is replaced so it stops receiving pull
		// callbacks; a default header is created only when both the old and the new header are
		// null.
		if (this.headView instanceof PtrUIHandler)
			mPtrFrame.removePtrUIHandler((PtrUIHandler) this.headView);
		if (this.headView == null && headView == null) {
			this.headView = new DefaltHeadForGyListview(getContext());
		} else {
			this.headView = headView;
		}
		mPtrFrame.setHeaderView(this.headView);
		if (this.headView instanceof PtrUIHandler)
			mPtrFrame.addPtrUIHandler((PtrUIHandler) this.headView);
		return this.headView;
	}

	private ViewGroup mLoadingView;
	private ProgressBar loadingIv;
	private TextView loadingTv;
	private TextView exceptTv;
	private ImageView exceptIv;
	private TextView clickUpdateHintTv;
	private View errInnerView;
	private ViewGroup nodataInnerView;
	private PtrFrameLayout mPtrFrame;
	private K reFreshAbleView;
	private ViewGroup mExceptView;
	private RefreshLoadMoreListener mRefreshLoadMoreListner;

	/**
	 * Inflates the default progress and message view into the vg_first_load container, keeping
	 * references to both, and returns the container.
	 */
	private ViewGroup initLoadingView(Context context) {
		ViewGroup myLoadLayout = (ViewGroup) findViewById(R.id.vg_first_load);
		LinearLayout viewLoadInner = (LinearLayout) View.inflate(context, R.layout.hjview_layout_catcherrlayout_firstload, null);
		loadingIv = (ProgressBar) viewLoadInner.findViewById(R.id.myrecle_load_progress);
		loadingTv = (TextView) viewLoadInner.findViewById(R.id.myrecle_load_msg);
		myLoadLayout.addView(viewLoadInner);
		return myLoadLayout;
	}

	private ViewGroup initExceptionView(Context context) {
		ViewGroup exceptView = (ViewGroup) findViewById(R.id.vg_err);
		if (errInnerView == null) {
			errInnerView = (LinearLayout) View.inflate(context, R.layout.hjview_layout_catcherrlayout_defalt_err, null);
			exceptIv = (ImageView) errInnerView.findViewById(R.id.iv_err_img);
			exceptTv = (TextView) errInnerView.findViewById(R.id.tv_err_msg);
			clickUpdateHintTv = (TextView) errInnerView.findViewById(R.id.tv_err_hint);
			// The listener sits on the container, so it stays when setErrOrNodataView swaps the
			// inner view; taps are ignored while refreshing, in mode 0, or when pulling is
			// disabled by setPullRefreshEnable.
			exceptView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isRefresh) {
						// 防止多次刷新
						Log.d(TAG, "the err view onclick");
						if (refreshMode != 0 && isCanRefresh) {// 刷新模式是可以刷新状态
							if (refreshWitoutUi)// 经过了无刷新感刷新，后面的刷新还是无刷新感的
								refresh();// 开始刷新
							else
								firstLoadingView(null);// 开始刷新ui
						}
					}
				}
			});
		}
		exceptView.addView(errInnerView);
		return exceptView;
	}

	public boolean getPullRefreshEnable() {
		return mPtrFrame.isEnabled();
	}

	/**
	 * 控件载入设置 msg为null则显示默认
	 * @param msg 显示在加载中的msg
	 */
	public void firstLoadingView(String msg) {
		// customLoadView must run before the listener is called, so the overlay is already showing
		// when onRefresh starts work.
		customLoadView(msg);
		isRefresh = true;
		// Turned on for the duration of the refresh; stopRefresh turns it off again.
		if (reFreshAbleView != null && reFreshAbleView instanceof LoadMoreController) {
			((LoadMoreController) reFreshAbleView).setOnRefreshWhenScrollToButtom(true);
		}
		if (mRefreshLoadMoreListner != null) {
			mRefreshLoadMoreListner.onRefreshStart();
			mRefreshLoadMoreListner.onRefresh();
		}
	}

	/**
	 * 隐藏各区域 只显示加载中 ，不考虑其它UI
	 * @param showTxt
	 */
	private void customLoadView(String showTxt) {
		// The content and error views become INVISIBLE rather than GONE, so they keep their place
		// in the layout under the overlay.
		mLoadingView.setVisibility(View.VISIBLE);
		reFreshAbleView.setVisibility(View.INVISIBLE);
		mExceptView.setVisibility(View.INVISIBLE);
		if (showTxt != null) {
			loadingTv.setText(showTxt);
		}
		mPtrFrame.setEnabled(false);
	}

	/**
	 * 使用默认错误图标显示刷新失败
	 */
	public void setDateRefreshErr(String showTxt) {
		setDateRefreshErr(defaltErrIconId, showTxt);
	}

	/**
	 * 缓存的列表adapter
	 */
	private CommonAdapter mAdapter;

	/**
	 * The adapter is fetched from the view once and then cached; any other view type gets null.
	 */
	private CommonAdapter getAadpter() {
		if (reFreshAbleView instanceof AbsListView || reFreshAbleView instanceof LoadMoreController) {
			if (mAdapter == null)
				mAdapter = ((LoadMoreController) reFreshAbleView).getCommonAdapter();
			return mAdapter;
		}
		return null;
	}

	/**
	 * 刷新列表显示数据失败 对应异常状态
	 * @param errImageId 错误图片
	 * @param showTxt 显示文字
	 */
	public void setDateRefreshErr(int errImageId, String showTxt) {
		// stopRefresh runs first on every path, so the header collapses and the overlay hides even
		// when nothing else changes.
		stopRefresh();
		if (this.reFreshAbleView instanceof LoadMoreController) {
			// With no adapter or item list, the refresh is stopped but no error is shown. The next
			// page is allowed again after a failure. An empty list shows the error view, and a
			// filled one keeps its items, only shows a toast and may load its next page.
			if (getAadpter() != null && getAadpter().getItems() != null) {
				setHasMore(true);// 刷新失败自动恢复加载状态为能加载
				if (getAadpter().getItems().isEmpty()) {// 将要被显示的数据为空
					customExceptView(errImageId, showTxt);
				} else {
					Toast.makeText(getContext(), showTxt, Toast.LENGTH_SHORT).show();
					doDataWithoutFullScreen();
				}
			}
		} else {
			customExceptView(errImageId, showTxt);
		}
	}

	/**
	 * 直接显示异常状态 隐藏刷新列表 更新UI时调用<br>
	 * 显示示说明异常ui
	 */
	private void customExceptView(int errImageId, String showTxt) {
		// A null or empty message clears the text; the image changes only for an id other than -1.
		reFreshAbleView.setVisibility(View.GONE);
		mExceptView.setVisibility(View.VISIBLE);
		mLoadingView.setVisibility(View.GONE);
		if (errImageId != -1 && exceptIv != null)
			exceptIv.setImageResource(errImageId);
		if (exceptTv != null)
			if (TextUtils.isEmpty(showTxt))
				exceptTv.setText("");
			else
				exceptTv.setText(showTxt);
		// In mode 1 the error screen can only be retried by a tap; otherwise pulling is enabled
		// when setPullRefreshEnable allows it.
		if (refreshMode == 1) {
			mPtrFrame.setEnabled(false);
		} else if (isCanRefresh) {
			mPtrFrame.setEnabled(true);
		}
	}

	private void updateErrView() {
		if (clickUpdateHintTv != null)
			if (refreshMode != 0) {
				clickUpdateHintTv.setVisibility(View.VISIBLE);
			} else {// 不可刷新状态时本ui不可见
				clickUpdateHintTv.setVisibility(View.GONE);
			}
	}

	/**
	 * 刷新列表显示数据 只适用于实现了加载更多接口的列表
	 * @param dates 初次列表数据 如果为null或空则显示异常状态
	 * @param notDateShow 错误时的显示文字
	 */
	public void setListRefresh(List<T> dates, int errImageId, String notDateShow) {
		// Does nothing for other views, and also skips stopRefresh in that case; with no adapter
		// or item list, it only stops the refresh.
		if (this.reFreshAbleView instanceof LoadMoreController) {
			stopRefresh();// 所有停止
			if (getAadpter() != null && getAadpter().getItems() != null) {
				// The items are cleared first, so the new list replaces the old one; for example,
				// 10 old items and 5 new ones leave 5.
				getAadpter().getItems().clear();// 清空，支持进来重新刷新
				if (dates == null || dates.isEmpty()) {
					customExceptView(errImageId, notDateShow);
					setHasMore(false);
				} else {
					reFreshAbleView.setVisibility(View.VISIBLE);
					setHasMore(true);
					getAadpter().getItems().addAll(dates);
				}
				// This hides the overlay if it is showing and, through doDataWithoutFullScreen,
				// may start loading the next page at once.
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * 刷新显示数据 data为null时显示异常状态
	 * @param data
	 * @param errImageId
	 * @param notDateShow
	 */
	public void setDateRefresh(D data, int errImageId, String notDateShow) {
		if (this.reFreshAbleView instanceof LoadMoreController) {
			// Only an AbsListView that implements LoadMoreController and receives a List goes the
			// list route; every other case uses dataFiller.
			if (reFreshAbleView instanceof AbsListView) {// listview th的special
				if (data instanceof List) {
					setListRefresh((List<T>) data, errImageId, notDateShow);
					return;
				}
			}
		}
		stopRefresh();// 所有停止
		if (isCanRefresh)
			mPtrFrame.setEnabled(true);
		if (data == null) {
			customExceptView(errImageId, notDateShow);
		} else {
			reFreshAbleView.setVisibility(View.VISIBLE);
			// Without a filler the view is only made visible and its content is left as it was.
			if (dataFiller != null) {
				dataFiller.fill(data, this.reFreshAbleView);
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * 使用默认无数据图标更新数据
	 */
	public void setDateRefresh(D data, String notDateShow) {
		setDateRefresh(data, defaltNodataIconId, notDateShow);
	}

	private DataFiller dataFiller;

	public interface DataFiller<T, K> {
		/**
		 * @param data 准备的数据
		 * @param refreshAbleView 滑动刷新主控件
		 */
		void fill(T data, K refreshAbleView);
	}

	/**
	 * 加载更多数据成功时调用
	 * @param dates 加载了下一页的数据
	 */
	public void setDateLoadMore(List<T> dates) {
		setDateLoadMore(dates, true);

	}

	/**
	 * 加载更多数据成功时调用
	 * @param dates 加载了下一页的数据
	 * @param hasMore 是否还有更多 true为还有更多,false为没有更多
	 */
	public void setDateLoadMore(List<T> dates, boolean hasMore) {
		// An empty or null page ends paging whatever hasMore says; doDataWithoutFullScreen then
		// re-enables pulling.
		if (dates == null || dates.isEmpty()) {
			setHasMore(false);// 当得到的数据是空时候，表示当前已经没有更多，不管上次请求返加组的hasMore是什么
			setLoadMoreCompleted();
			doDataWithoutFullScreen();
		} else {
			// Example: setDateLoadMore(page, false) appends the page, then sets hasMore false, so
			// notifyDataSetChanged re-enables pulling instead of loading again.
			setHasMore(true);
			getAadpter().getItems().addAll(dates);
			setLoadMoreCompleted();
			if (!hasMore)// 标记没有更多
				setHasMore(false);
			notifyDataSetChanged();
		}
	}

	/**
	 * 加载更多出错时调用
	 */
	public void setDateLoadMoreErr() {
		// needloadMore disabled pulling, so it is restored here when allowed.
		if (isCanRefresh)
			mPtrFrame.setEnabled(true);
		setLoadMoreCompleted();
		setLoadErr();
	}

	/**
	 * 加载失败时调用 恢复可加载状态
	 */
	private void setLoadErr() {
		// hasMore is forced true so the same page can be requested again by the next scroll.
		hasMore = true;
		if (reFreshAbleView instanceof LoadMoreController)
			((LoadMoreController) reFreshAbleView).setLoadErr();
	}

	/**
	 * 加载完成设置
	 */
	private void setLoadMoreCompleted() {
		isLoadMore = false;
	}

	/**
	 * 刷新完成
	 */
	public void notifyDataSetChanged() {
		// The overlay is swapped for the content only when it is showing; otherwise the current
		// visibilities are kept.
		if (mLoadingView.getVisibility() == View.VISIBLE) {
			reFreshAbleView.setVisibility(View.VISIBLE);
			mExceptView.setVisibility(View.INVISIBLE);
			mLoadingView.setVisibility(View.INVISIBLE);
		}
		if (reFreshAbleView instanceof LoadMoreController) {
			if (getAadpter() != null)
				getAadpter().notifyDataSetChanged();
			doDataWithoutFullScreen();
		}
	}

	/**
	 * 1 列表是否可以下拉刷新 2 根据列表是否填构 自发加载更多
	 */
	private void doDataWithoutFullScreen() {
		// Chooses between re-enabling pull and loading the next page. With hasMore false it only
		// re-enables pull. Otherwise, 300 ms later, it loads the next page if load-more is enabled
		// and the list is either shorter than the screen or at its bottom. In every other case it
		// re-enables pull when allowed. Pull stays disabled while an automatic load runs.
		if (!hasMore) {
			// 加载完了，能不能下拉刷新视情况而定
			if (isCanRefresh) {
				mPtrFrame.setEnabled(true);
			}
		} else {
			if (reFreshAbleView instanceof LoadMoreController) {
				reFreshAbleView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (reFreshAbleView instanceof LoadMoreController) {
							if (!((LoadMoreController) reFreshAbleView).canAlldataFullScreen()) {
								// 刷新控件是不能全屏显示列表的情况则加载，且加载时不允许下拉
								if (canMore) {
									((LoadMoreController) reFreshAbleView).autoLoadMore();
									// 自加载更多
								} else {
									if (isCanRefresh) {
										mPtrFrame.setEnabled(true);
									}
								}
							} else {
								if (((LoadMoreController) reFreshAbleView).onTheLastBottom()) {
									// 数据能全屏显示 而且到了底部时才自加载更多
									if (canMore) {
										((LoadMoreController) reFreshAbleView).autoLoadMore();
										// 自加载更多
									} else {
										if (isCanRefresh) {
											mPtrFrame.setEnabled(true);
										}
									}
								} else {
									if (isCanRefresh) {
										mPtrFrame.setEnabled(true);
									}
								}
							}
						}
					}
				}, 300);
			}
		}
	}

	/**
	 * 设置列表可加载更多 用于每次数据更新成功时
	 * @param hasMore true 为还可以加载，false为不能加载
	 */
	public void setHasMore(boolean hasMore) {
		// The view is told too, so its own footer state follows this flag.
		this.hasMore = hasMore;
		((LoadMoreController) reFreshAbleView).setLoadCompleted(hasMore);
	}

	// 停止刷新状态
	private void stopRefresh() {
		// This does not re-enable pulling; each caller decides that afterwards.
		if (reFreshAbleView != null && reFreshAbleView instanceof LoadMoreController) {
			((LoadMoreController) reFreshAbleView).setOnRefreshWhenScrollToButtom(false);
		}
		isRefresh = false;
		mPtrFrame.refreshComplete();
		if (mLoadingView != null)
			mLoadingView.setVisibility(View.GONE);
		if (mRefreshLoadMoreListner != null) {
			mRefreshLoadMoreListner.onRefreshStop();
		}
	}

	public void setPullRefreshEnable(boolean isCanRefresh) {
		// This flag gates every later setEnabled(true) on the frame in this class.
		this.isCanRefresh = isCanRefresh;
		mPtrFrame.setPullToRefresh(isCanRefresh);
	}

	public void setRefreshLoadMoreListener(RefreshLoadMoreListener loadMoreListener) {
		this.mRefreshLoadMoreListner = loadMoreListener;
	}

	public void refresh() {
		// Unlike firstLoadingView, no overlay is shown; the current content stays visible while
		// the listener works.
		refreshWitoutUi = true;
		mExceptView.setVisibility(GONE);// 错误态消失，刷新成功前没有无刷新ui
		mPtrFrame.setEnabled(false);
		isRefresh = true;
		if (mRefreshLoadMoreListner != null) {
			mRefreshLoadMoreListner.onRefreshStart();
			mRefreshLoadMoreListner.onRefresh();
		}
	}

	public void auotRefresh() {
		// The frame animates the header itself, which leads to the refresh callbacks as if the
		// user had pulled.
		mPtrFrame.autoRefresh();
	}

	@Override
	public void onUIReset(PtrFrameLayout frame) {
	}

	@Override
	public void onUIRefreshPrepare(PtrFrameLayout frame) {
	}

	@Override
	public void onUIRefreshBegin(PtrFrameLayout frame) {
		// Same steps as firstLoadingView, but without the overlay, because the header shows
		// progress.
		isRefresh = true;
		if (reFreshAbleView != null && reFreshAbleView instanceof LoadMoreController)
			((LoadMoreController) reFreshAbleView).setOnRefreshWhenScrollToButtom(true);
		mExceptView.setVisibility(GONE);// 错误态消失，刷新成功前没有无刷新ui
		if (mRefreshLoadMoreListner != null) {
			mRefreshLoadMoreListner.onRefreshStart();
			mRefreshLoadMoreListner.onRefresh();
		}
	}

	@Override
	public void onUIRefreshComplete(PtrFrameLayout frame) {
	}

	@Override
	public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
	}

	public void setRefreshAble(K refreshAble) {
		// An AbsListView must implement LoadMoreController because the adapter is read through
		// that interface.
		if (refreshAble instanceof AbsListView) {
			if (!(refreshAble instanceof LoadMoreController))
				throw new RuntimeException("the refreshAble is AbsListView must implements LoadmoreAble");
		}
		this.reFreshAbleView = refreshAble;
		// Only LoadMoreController views are added to vg_content here and get the load-more
		// listener.
		if (bootLl != null && reFreshAbleView != null && reFreshAbleView instanceof LoadMoreController) {
			bootLl.addView(reFreshAbleView);
			((LoadMoreController) reFreshAbleView).setCanLoadMore(canMore);
			((LoadMoreController) reFreshAbleView).setOnLoadMoreListener(new LoadMoreController.OnLoadMoreListener() {
				@Override
				public void onLoadMore() {
					synchronized (this) {
						if (hasMore && !isLoadMore && !isRefresh && canMore) {// 列表不在刷新也不在加载更多中
							isLoadMore = true;
							needloadMore();
						}
					}
				}
			});
		}
	}

	public void setDataFiller(DataFiller dataFiller) {
		this.dataFiller = dataFiller;
	}

	public void setFirstLoadView(View loadView) {
		if (mLoadingView != null) {
			// All of the loading container's content is replaced by the given view.
			mLoadingView.removeAllViews();
			mLoadingView.addView(loadView);
		}
	}

	public void setErrOrNodataView(ViewGroup errInnerView) {
		if (mExceptView != null) {
			mExceptView.removeAllViews();
			this.errInnerView = errInnerView;
			// A custom view must use the ids iv_err_img, tv_err_msg and tv_err_hint; any that are
			// missing leave their field null, and customExceptView and updateErrView then skip
			// them.
			exceptIv = (ImageView) this.errInnerView.findViewById(R.id.iv_err_img);
			exceptTv = (TextView) this.errInnerView.findViewById(R.id.tv_err_msg);
			clickUpdateHintTv = (TextView) this.errInnerView.findViewById(R.id.tv_err_hint);
			mExceptView.addView(this.errInnerView);
		}
	}

	public void setNoDataView(ViewGroup errInnerView) {
		this.nodataInnerView = errInnerView;
	}

	/**
	 * @param refreshMode 当为0不可更新状态 多个数据状态都为不可点状态 不能刷新 <br>
	 *            当为1只能通过界面成功刷新 onclick可刷新且显示，当为2任何状态,可通过无UI刷新但不显示<br>
	 *            成功数据后严格遵循此准则 <br>
	 */
	public void setRefreshMode(int refreshMode) {
		this.refreshMode = refreshMode;
		updateErrView();// 刷新模式具备可更新状态就显示
	}

	/**
	 * @param canMore 是否可加载更多
	 */
	public void setCanMore(boolean canMore) {
		this.canMore = canMore;
		// Stored here as well, because every load-more trigger checks canMore itself.
		if (reFreshAbleView != null && reFreshAbleView instanceof LoadMoreController)
			((LoadMoreController) reFreshAbleView).setCanLoadMore(canMore);
	}
}
