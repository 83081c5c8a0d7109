/*
 * Robolectric tests that drive CatchErrLayout, wrapping a GyListView, through first load, refresh,
 * load-more and error paths. The listener records each callback in calls. setUp wires a
 * CommonAdapter that shows each String in a simple_list_item_1 row, attaches the list as the
 * layout's refreshable child, and idles the looper so layout passes run before each test. The
 * assertions read the visibility of the first-load and error groups, the adapter's contents, and
 * the footer's text.
 */
package com.hj.uikit.catcherrlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.hj.uikit.R;
import com.hj.uikit.catcherrlayout.adapter.CommonAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CatchErrLayoutTest {

    private final List<String> calls = new ArrayList<>();
    /**
     * Type arguments: the page list, its item type, and the list view type that setListRefresh
     * feeds.
     */
    private CatchErrLayout<List<String>, String, GyListView> layout;
    private GyListView list;
    private CommonAdapter<String> adapter;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new CatchErrLayout<>(activity, Robolectric.buildAttributeSet().build());
        list = new GyListView(activity);
        // Starts with null data; items only come through the layout's refresh and load-more calls.
        adapter = new CommonAdapter<String>(activity, null) {
            @Override
            public void convert(ViewHolder helper, String item, int position) {
                helper.setText(android.R.id.text1, item);
            }

            @Override
            public int getLayoutId() {
                return android.R.layout.simple_list_item_1;
            }
        };
        list.setAdapter(adapter);
        layout.setRefreshAble(list);
        layout.setRefreshLoadMoreListener(new CatchErrLayout.RefreshLoadMoreListener() {
            @Override public void onRefresh() { calls.add("refresh"); }
            @Override public void onLoadMore() { calls.add("more"); }
            @Override public void onRefreshStop() { }
            @Override public void onRefreshStart() { }
        });
        activity.setContentView(layout);
        idle();
    }

    private void idle() {
        // One second of looper time, enough to run work posted with short delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private int visibility(int id) {
        return layout.findViewById(id).getVisibility();
    }

    private String footer() {
        View footer = list.footerParent.getChildAt(0);
        // The footer's first child is either a TextView or a layout that holds tv_loading; both
        // shapes are accepted.
        TextView text = footer instanceof TextView ? (TextView) footer : (TextView) footer.findViewById(R.id.tv_loading);
        return text.getText().toString();
    }

    @Test
    public void firstLoadThenLoadMoreUntilTheLastPageThenRefresh() {
        // Must show the first-load view, hide the list and ask for a refresh at once.
        layout.firstLoadingView(null);
        assertEquals(View.VISIBLE, visibility(R.id.vg_first_load));
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals("[refresh]", calls.toString());

        // The third argument is the message for an empty page, as errorAndEmptyStates shows.
        layout.setListRefresh(Arrays.asList("a", "b", "c"), -1, "no data");
        idle();   // the page does not fill the screen, so the next one is asked for
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, visibility(R.id.vg_first_load));
        assertEquals("[refresh, more]", calls.toString());
        assertEquals("正在加载更多...", footer());

        // false marks that no page follows, so five items and the no-more footer text are
        // expected.
        layout.setDateLoadMore(Arrays.asList("d", "e"), false);
        idle();
        assertEquals(5, adapter.getCount());
        assertEquals("没有更多数据啦", footer());
        assertTrue(layout.getPullRefreshEnable());

        layout.refresh();
        assertEquals("[refresh, more, refresh]", calls.toString());
        // A refresh replaces the items instead of appending, so only "x" remains.
        layout.setListRefresh(Arrays.asList("x"), -1, "no data");
        idle();
        assertEquals(Arrays.asList("x"), adapter.getItems());
    }

    @Test
    public void autoLoadMoreAsksOnceWhileTheLoadRuns() {
        layout.setListRefresh(Arrays.asList("a", "b", "c"), -1, "no data");
        // calls never gets "more" in this test, so the listener set on the list is the one that is
        // called.
        list.setOnLoadMoreListener(() -> calls.add("list more"));
        idle();   // the page does not fill the screen: one load
        // Called while the first load is still running; it must not ask again, so exactly one call
        // is recorded.
        list.autoLoadMore();
        idle();
        assertEquals("[list more]", calls.toString());
    }

    @Test
    public void errorAndEmptyStates() {
        layout.firstLoadingView(null);
        // With no items shown yet, the error view takes the list's place.
        layout.setDateRefreshErr("network error");   // nothing shown yet: the error view
        assertEquals(View.VISIBLE, visibility(R.id.vg_err));
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("network error", ((TextView) layout.findViewById(R.id.tv_err_msg)).getText().toString());

        layout.findViewById(R.id.vg_err).performClick();   // retry
        assertEquals("[refresh, refresh]", calls.toString());
        // An empty page reuses the error view with the given message.
        layout.setListRefresh(new ArrayList<String>(), -1, "nothing here");   // the empty case
        assertEquals(View.VISIBLE, visibility(R.id.vg_err));
        assertEquals("nothing here", ((TextView) layout.findViewById(R.id.tv_err_msg)).getText().toString());
        idle();
        assertEquals("[refresh, refresh]", calls.toString());   // no next page of nothing

        layout.refresh();
        layout.setListRefresh(Arrays.asList("a", "b"), -1, "nothing here");
        // With items on screen, an error leaves them in place and shows a toast.
        layout.setDateRefreshErr("network error");   // items stay, the error is a toast
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, adapter.getCount());
        assertEquals("network error", ShadowToast.getTextOfLatestToast());

        // A failed load-more puts the footer back to its pull-up text.
        layout.setDateLoadMoreErr();
        assertEquals("上拉加载更多", footer());
    }
}
