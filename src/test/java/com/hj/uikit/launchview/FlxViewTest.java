/*
 * Robolectric tests for FlxView, a launch screen that shows an image, counts down a skip label and
 * reports through FlxListener, whose four callbacks append tagged strings to calls. Glide loads
 * images off the main thread, so waitForImage alternates idling the main looper with real sleeps
 * until a drawable appears. Timers are driven by advance on the paused looper clock. The URL test
 * routes requests through StubServer acting as a proxy.
 */
package com.hj.uikit.launchview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hj.uikit.R;
import com.hj.uikit.launchview.listener.FlxListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlxViewTest {

    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private FlxView flx;
    private TextView skip;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        flx = newFlxView();
        activity.setContentView(flx);
        // The skip label, checked for its visibility and its countdown text.
        skip = flx.findViewById(R.id.flx_tv_skip_view);
    }

    private FlxView newFlxView() {
        FlxView view = new FlxView(activity);
        view.setOnFlxViewClickListener(new FlxListener() {
            @Override public void onCountdownFinish() { calls.add("countdown"); }
            @Override public void onLaunchFinish() { calls.add("finish"); }
            @Override public void onSkipClick() { calls.add("skip"); }
            // Empty extra data shows up as "click:".
            @Override public void onContainerClick(String extraData) { calls.add("click:" + extraData); }
        });
        return view;
    }

    /** Runs the main looper (clock frozen) until Glide has put an image into the launch view. */
    private void waitForImage() throws InterruptedException {
        ImageView image = flx.findViewById(R.id.flx_iv_launch_view);
        // Up to 200 rounds of 25 ms, about 5 s of real time, before the assertion fails.
        for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertNotNull(image.getDrawable());
    }

    /** A finger tap, which the view takes only while it is clickable. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one time at (1,1) inside the view; unlike performClick, this raw
        // dispatch goes through touch handling, so a view that is not clickable ignores it.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void advance(long ms) {
        // Moves the paused looper clock forward by ms and runs every message that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void localImageCountsDownToTheEnd() throws Exception {
        flx.loadImage(R.drawable.hjview_err_img);
        waitForImage();
        assertEquals(View.VISIBLE, skip.getVisibility());
        // The skip text is formatted with "3", the starting second count.
        assertEquals(activity.getString(R.string.hjview_flx_launch_skip_text, "3"), skip.getText().toString());
        // 3200 ms covers the three-second countdown, and only onCountdownFinish fires.
        advance(3200);
        assertEquals("[countdown]", calls.toString());
        tap(flx.findViewById(R.id.flx_container_view));
        // The local image carries no extra data, so the click reports an empty string.
        assertEquals("[countdown, click:]", calls.toString());
    }

    @Test
    public void urlImageBeforeTheTimeoutShowsSkipAndClicksCarryTheStoredExtraData() throws Exception {
        StubServer server = StubServer.start(0).useAsProxy();   // serves the launch image's URL
        try {
            // A longer limit than the default, so the image can arrive through the proxy before
            // the timeout.
            flx.setTimeoutLimit(5);
            flx.loadImage("http://static.app.example/img/ad_popup_1.png", "product-7");
            waitForImage();
        } finally {
            // Stopped once the image is in, since the later steps need no network.
            server.stop();
        }
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        // 6000 ms runs past both the timeout and the countdown, and neither may report.
        advance(6000);   // neither the timeout nor the stopped countdown calls back
        assertEquals("[skip]", calls.toString());

        // a later launch without extra data gets the stored one
        flx = newFlxView();
        flx.findViewById(R.id.flx_container_view).performClick();
        assertEquals("[skip, click:product-7]", calls.toString());
    }

    @Test
    public void imageMissingAtTheTimeoutFinishesTheLaunch() throws Exception {
        flx.loadImage(new File(activity.getCacheDir(), "missing.png").getAbsolutePath());
        // The container is not clickable before an image shows, so this tap records nothing.
        tap(flx.findViewById(R.id.flx_container_view));   // nothing shown yet to tap
        advance(1900);
        assertEquals("[]", calls.toString());
        advance(200);   // DEFAULT_TIME_OUT_LIMIT is 2 s
        // Only onLaunchFinish fires, with no countdown since no image was shown, and the skip
        // label stays gone.
        assertEquals("[finish]", calls.toString());
        assertEquals(View.GONE, skip.getVisibility());
    }

    @Test
    public void launchOutsideItsTimeWindowEndsAtOnce() {
        // A start time one minute ahead is outside the window, so the launch ends at once.
        flx.setStartTime(System.currentTimeMillis() + 60_000);   // only fetched ahead
        flx.loadImage("/not/yet.png");
        flx.setStartTime(0);
        flx.setEndTime(System.currentTimeMillis() - 60_000);    // expired
        flx.loadImage("/expired.png");
        flx.setEndTime(0);
        // An empty path also ends the launch, which gives the third finish.
        flx.loadImage("");
        assertEquals("[finish, finish, finish]", calls.toString());
        assertEquals(View.GONE, skip.getVisibility());
    }
}
