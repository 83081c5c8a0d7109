/*
 * Extends ListView with two optional rows built by buildRow: a hidden header shown during a
 * drop-down refresh, and a footer whose spinner and text follow refreshing and noMore.
 * startRefresh records the adapter count and enters the loading state. onRefreshComplete leaves
 * that state and, one main-thread message later, compares the new count with the recorded one to
 * set noMore. The scroll listener installed in init stays on the superclass and forwards to the
 * caller's listener, so auto-load at the bottom keeps working whatever listener the caller sets.
 * While refreshing is true, footer clicks and auto-load are ignored.
 */
package com.welvalor.sdk.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvalor.sdk.R;

/**
 * A ListView with a "load more" footer (bottom style) and a refresh row at the top (drop-down
 * style). The footer shows the default text, a spinner while loading, or the no-more text when a
 * load started from the bottom brought no new rows. Clicking it, or reaching the bottom when
 * auto-load is on, calls the bottom listener.
 */
public class DropDownListView extends ListView {

    /**
     * Main-looper handler, so the noMore check runs after the caller has added its rows in the
     * same main-thread pass.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean dropDownStyle;
    private boolean onBottomStyle;
    private boolean autoLoadOnBottom;
    private String footerDefaultText;
    private String footerNoMoreText;
    private View.OnClickListener onBottomListener;
    /**
     * The caller's listener; setOnScrollListener stores it here instead of replacing the internal
     * one.
     */
    private OnScrollListener scrollListener;
    private LinearLayout headerView;
    private LinearLayout footerView;
    private TextView footerTextView;
    private ProgressBar footerProgress;
    private boolean refreshing;
    /**
     * True when the last completed load added no rows; it switches the footer text, stops
     * auto-load, and is recomputed on every onRefreshComplete.
     */
    private boolean noMore;
    /**
     * Count taken by startRefresh, or -1 when none is pending; an onRefreshComplete with no
     * startRefresh before it therefore sets noMore to false.
     */
    private int countAtStart = -1;

    public DropDownListView(Context context) {
        super(context);
        init();
    }

    public DropDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DropDownListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Goes to super because the override below only stores the caller's listener.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Fires only when the list is longer than the screen and its last row is in view,
                // e.g. first 10, visible 8, total 18; five rows that are all visible never trigger
                // it. onScroll keeps coming as the list moves, so this stays true until refreshing
                // or noMore is set.
                if (autoLoadOnBottom && onBottomStyle && !refreshing && !noMore && visible < total
                        && first + visible >= total && onBottomListener != null) {
                    // The footer is passed as the view, the same as a click on it.
                    onBottomListener.onClick(footerView);
                }
                if (scrollListener != null) {
                    scrollListener.onScroll(view, first, visible, total);
                }
            }
        });
    }

    private LinearLayout buildRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER);
        // 14 dp in pixels, e.g. 28 px at density 2.0, and the text then gets 14 px of left
        // padding.
        int padding = (int) (14 * getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        ProgressBar progress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
        row.addView(progress);
        TextView text = new TextView(getContext());
        text.setPadding(padding / 2, 0, 0, 0);
        text.setText(R.string.feedback_loading_data);
        row.addView(text);
        return row;
    }

    public void setDropDownStyle(boolean dropDownStyle) {
        this.dropDownStyle = dropDownStyle;
        // Builds the header only once; turning the style off removes it, so turning it on again
        // builds a new one.
        if (dropDownStyle && headerView == null) {
            headerView = buildRow();
            headerView.setVisibility(GONE);
            addHeaderView(headerView, null, false);
        } else if (!dropDownStyle && headerView != null) {
            removeHeaderView(headerView);
            headerView = null;
        }
    }

    public void setOnBottomStyle(boolean onBottomStyle) {
        this.onBottomStyle = onBottomStyle;
        if (onBottomStyle && footerView == null) {
            footerView = buildRow();
            // Child order from buildRow: 0 is the progress bar and 1 is the text.
            footerProgress = (ProgressBar) footerView.getChildAt(0);
            footerTextView = (TextView) footerView.getChildAt(1);
            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!refreshing && onBottomListener != null) {
                        onBottomListener.onClick(v);
                    }
                }
            });
            // Added as not selectable, so the list's item click ignores it and the row's own
            // listener handles taps.
            addFooterView(footerView, null, false);
            updateFooter();
        } else if (!onBottomStyle && footerView != null) {
            removeFooterView(footerView);
            footerView = null;
        }
    }

    public void setAutoLoadOnBottom(boolean autoLoadOnBottom) {
        this.autoLoadOnBottom = autoLoadOnBottom;
    }

    public void setFooterDefaultText(String text) {
        footerDefaultText = text;
        updateFooter();
    }

    public void setFooterNoMoreText(String text) {
        footerNoMoreText = text;
        updateFooter();
    }

    public void setOnBottomListener(View.OnClickListener listener) {
        onBottomListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    /** Shows the loading state in the footer (bottom style) or in the top row. */
    public void startRefresh() {
        refreshing = true;
        // When header or footer rows exist, getAdapter returns the wrapping adapter, whose count
        // includes them; both counts include them alike, so only the difference matters.
        countAtStart = getAdapter() == null ? 0 : getAdapter().getCount();
        // In bottom style the footer shows the spinner, so the header stays hidden.
        if (!onBottomStyle && dropDownStyle && headerView != null) {
            headerView.setVisibility(VISIBLE);
        }
        updateFooter();
    }

    /**
     * Ends the loading state. Callers add the loaded rows right after this call, so the footer
     * decides on "no more" once they are in.
     */
    public void onRefreshComplete() {
        refreshing = false;
        if (headerView != null) {
            headerView.setVisibility(GONE);
        }
        // Copies and clears the start count at once, so a second call with no new startRefresh
        // gives noMore false.
        final int started = countAtStart;
        countAtStart = -1;
        handler.post(new Runnable() {
            @Override
            public void run() {
                int count = getAdapter() == null ? 0 : getAdapter().getCount();
                // 20 rows at start and 20 now gives noMore true; 30 now gives false.
                noMore = started >= 0 && count <= started;
                updateFooter();
            }
        });
    }

    private void updateFooter() {
        if (footerView == null) {
            return;
        }
        // refreshing is shared, so the footer spinner also shows during a drop-down refresh.
        footerProgress.setVisibility(refreshing ? VISIBLE : GONE);
        if (refreshing) {
            footerTextView.setText(R.string.feedback_loading_data);
        } else {
            footerTextView.setText(noMore ? footerNoMoreText : footerDefaultText);
        }
    }
}
