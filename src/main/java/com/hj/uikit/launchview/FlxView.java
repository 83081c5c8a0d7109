/*
 * Runs a launch screen that compares the current time with a start and end time to decide whether
 * to prefetch the launch image, clear Glide's disk cache, or show the image with a skip countdown.
 * Callers set the listener, times, limits, placeholder and skip options before calling loadImage,
 * because loadImage and the load callbacks read them then. The isInTime flag is shared by a
 * timeout runnable and the Glide success callback, and whichever runs first decides the outcome.
 * Extra data is kept in ExtraDataStore under FlxConstants.extraKey and read back when the view is
 * built.
 */
package com.hj.uikit.launchview;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.hj.uikit.R;
import com.hj.uikit.launchview.listener.FlxListener;

/**
 * Flx图片展示控件
 *
 */
public class FlxView extends LinearLayout {

    /**
     * In seconds. showImage uses it when timeoutLimit is 0 or less, so by default onLaunchFinish
     * fires 2000 ms after showing starts if the image has not loaded.
     */
    public static final int DEFAULT_TIME_OUT_LIMIT = 2; // 图片加载最大时间限制，超出则直接跳转

    /**
     * The extra 150 ms keeps millisUntilFinished / 1000 at the full count on the first tick: a few
     * ms less than 3150 still shows 3, while a few ms less than 3000 would show 2.
     */
    public static final long DEFAULT_FLX_VIEW_SKIP_TIME = 3150;

    /**
     * loadImage replaces this with forceShowTime * 1000 + 150 when forceShowTime is positive;
     * otherwise the default stays.
     */
    private long skipShowTime = DEFAULT_FLX_VIEW_SKIP_TIME; // 跳过控件显示的时间

    private RelativeLayout flx_container_view;
    private ImageView iv_launch;          // 起屏内容图片展示视图
    private ImageView iv_logo;            // Logo展示视图
    private TextView tv_skip;             // 跳过按钮
    private FlxListener flxlistener;          // 相关事件回调接口

    private CountDownTimer countDownTimer; // 定时器

    private String extraData;              // 项目额外数据

    /**
     * Epoch milliseconds compared with System.currentTimeMillis(); a start later than now means
     * prefetch only.
     */
    private long startTime;               // 起屏开始时间
    /**
     * Epoch milliseconds; 0 or negative means the window has no end.
     */
    private long endTime;                 // 起屏结束时间
    /**
     * Seconds; 0 or less keeps the default countdown.
     */
    private int forceShowTime = 0;        // 强制显示时间(如果设置了，就按设置显示)
    private int timeoutLimit = 0;          // 加载最大时间超时

    private int placeHolderSrc;           // 占位图

    private boolean isHideSkipView;        // 是否隐藏跳过控件

    /**
     * True from the start of showImage until the timeout or a successful load clears it, so only
     * the first of the two acts; detaching also clears it.
     */
    private boolean isInTime;

    public FlxView(Context context) {
        super(context, null);
        init();
    }

    public FlxView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public FlxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called by every constructor. Restoring extraData here means getExtraData returns the last
     * stored value even before any loadImage call.
     */
    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.hjview_launch_layout, this);
        flx_container_view = (RelativeLayout) findViewById(R.id.flx_container_view);
        flx_container_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flxlistener != null) {
                    flxlistener.onContainerClick(extraData);
                }
                // Stopping the timer after a tap prevents a later onCountdownFinish for the same
                // screen.
                stopCountDownTimer();
            }
        });
        // Set after the listener, which makes the view clickable: no tap counts before the image
        // is shown.
        flx_container_view.setClickable(false);
        iv_launch = (ImageView) findViewById(R.id.flx_iv_launch_view);
        iv_logo = (ImageView) findViewById(R.id.flx_iv_logo_view);
        tv_skip = (TextView) findViewById(R.id.flx_tv_skip_view);
        tv_skip.setVisibility(GONE);
        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flxlistener != null) {
                    flxlistener.onSkipClick();
                }
                stopCountDownTimer();
            }
        });
        // Yields "" when nothing has been stored.
        extraData = restoreExtraData();

    }

    public void setOnFlxViewClickListener(FlxListener listener) {
        this.flxlistener = listener;
    }

    public void setStartTime(long time) {
        this.startTime = time;
    }

    public void setEndTime(long time) {
        this.endTime = time;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setSkipViewBackground(int resId) {
        // A resId of 0 or less is ignored and the layout's background stays.
        if (tv_skip != null && resId > 0) {
            tv_skip.setBackgroundResource(resId);
        }
    }

    public void setForceShowTime(int time) {
        this.forceShowTime = time;
    }

    public void setTimeoutLimit(int time) {
        this.timeoutLimit = time;
    }

    /**
     * 隐藏跳过控件
     */
    public void hideSkipView() {
        // Only read when the image is shown, so it must be called before the load completes.
        isHideSkipView = true;
    }

    /**
     * 获取跳过控件的布局参数
     *
     * @return
     */
    public RelativeLayout.LayoutParams getSkipViewLayoutParams() {
        return (RelativeLayout.LayoutParams) tv_skip.getLayoutParams();
    }

    /**
     * 设置Skip控件的布局参数
     *
     * @param lp
     */
    public void setSkipViewLayoutParams(RelativeLayout.LayoutParams lp) {
        tv_skip.setLayoutParams(lp);
    }

    /**
     * 开启倒计时
     *
     * @param duration
     */
    private void startCountDownTimer(long duration) {
        // Ticks each 1000 ms and writes the whole seconds left into the skip text through a format
        // string.
        countDownTimer = new CountDownTimer(duration, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                tv_skip.setText(getContext().getString(R.string.hjview_flx_launch_skip_text,
                        String.valueOf(millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                if (flxlistener != null) {
                    flxlistener.onCountdownFinish();
                }
                // Clears the reference so later taps or detaching find no timer to cancel.
                stopCountDownTimer();
            }
        };
        countDownTimer.start();
    }

    /**
     * 停止定时器
     */
    private void stopCountDownTimer() {
        // The null check makes repeated calls harmless.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * 如果网络状态差，图片未加载成功或者无图片时的替代图
     *
     * @param resId
     */
    public void setPlaceHolderSrc(int resId) {
        this.placeHolderSrc = resId;
    }

    /**
     * 设置Logo展示资源
     *
     * @param resId
     */
    public void setLogo(int resId) {
        if (iv_logo != null) {
            iv_logo.setBackgroundResource(resId);
        }
    }

    /**
     * 直接加载本地图
     *
     * @param resId 图片资源ID
     */
    public void loadImage(int resId) {
        // Shows a local resource at once, with no time window, no timeout and no isInTime check,
        // then enables taps and the countdown exactly as a successful remote load does.
        Glide.with(getContext()).load(resId).into(iv_launch);

        flx_container_view.setClickable(true);
        if (isHideSkipView) {
            tv_skip.setVisibility(GONE);
        } else {
            tv_skip.setVisibility(VISIBLE);
            startCountDownTimer(skipShowTime);
        }
    }

    public void loadImage(String url) {
        loadImage(url, null);
    }

    /**
     * 加载图片并进行缓存
     *
     * @param url
     * @param extraData
     */
    public void loadImage(String url, String extraData) {
        // An empty url ends the launch at once, and nothing is stored.
        if (TextUtils.isEmpty(url)) {
            if (flxlistener != null) {
                flxlistener.onLaunchFinish();
            }
            return;
        }
        // Empty extra data leaves the value restored at init in place, both in memory and in
        // storage.
        if (!TextUtils.isEmpty(extraData)) {
            this.extraData = extraData;
            storeExtraData(extraData);
        }
        // 判断逻辑何时下载，何时展示
        long nowTime = System.currentTimeMillis();
        // Before the window opens the image is only fetched in the background, and the launch
        // finishes without waiting for it.
        if (startTime > nowTime) {
            Log.i("flxview", "---------downloadImage");
            downloadImage(url);
            if (flxlistener != null) {
                flxlistener.onLaunchFinish();
            }
        } else if (endTime > 0 && endTime < nowTime) {
            // 起屏时间已过
            clearCacheDisk();
            if (flxlistener != null) {
                flxlistener.onLaunchFinish();
            }
        } else {
            // 展示图片
            if (forceShowTime > 0) {
                // Example: forceShowTime 5 gives 5 * 1000 + 150 = 5150 ms.
                skipShowTime = forceShowTime * 1000 + 150;
            }
            Log.i("flxview", "---------showImage");
            showImage(url);
        }
    }

    /**
     * 下载图片到本地
     *
     * @param url
     */
    private void downloadImage(String url) {
        // Both callbacks return false, so Glide goes on with its usual handling; the target
        // ignores the drawable and only the fetch itself matters.
        Glide.with(getContext()).load(url).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                Log.i("flxnet", e.toString());
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                Log.i("flxnet", "-----------success");
                return false;
            }
        }).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {

            }
        });
    }

    /**
     * 展示起屏图
     *
     * @param url
     */
    private void showImage(String url) {
        isInTime = true;
        int timeout = DEFAULT_TIME_OUT_LIMIT;
        if (timeoutLimit > 0) {
            timeout = timeoutLimit;
        }

        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one. timeout * 1000 turns seconds into ms, e.g. timeoutLimit 3 gives 3000.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isInTime) {
                    isInTime = false;
                    if (flxlistener != null) {
                        flxlistener.onLaunchFinish();
                    }
                }
            }
        }, timeout * 1000);

        // On failure only the log runs, and isInTime stays true, so the timeout runnable later
        // calls onLaunchFinish.
        Glide.with(getContext()).load(url).placeholder(placeHolderSrc).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                Log.i("flxnet", e.toString());
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                Log.i("flxnet", "-----------success");
                // If the timeout has already fired, Glide still puts the image into iv_launch, but
                // taps stay disabled and no countdown starts.
                if (isInTime) {
                    isInTime = false;
                    flx_container_view.setClickable(true);
                    if (isHideSkipView) {
                        tv_skip.setVisibility(GONE);
                    } else {
                        tv_skip.setVisibility(VISIBLE);
                        startCountDownTimer(skipShowTime);
                    }
                }
                return false;
            }
        }).into(iv_launch);
    }

    /**
     * 存储额外数据
     *
     * @param extraData
     */
    private void storeExtraData(String extraData) {
        ExtraDataStore.put(getContext(), FlxConstants.extraKey, extraData);
    }

    /**
     * 获取额外数据
     *
     * @return
     */
    private String restoreExtraData() {
        return ExtraDataStore.get(getContext(), FlxConstants.extraKey, "");
    }

    /**
     * 清除存储的额外数据
     */
    private void clearCacheData() {
        ExtraDataStore.remove(getContext(), FlxConstants.extraKey);
    }

    /**
     * 清理图片缓存
     */
    private void clearCacheDisk() {
        try {
            // Glide's clearDiskCache must not run on the main thread, so from the main thread it
            // runs on a new thread; from any other thread it runs directly.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(getContext()).clearDiskCache();
                    }
                }).start();
            } else {
                Glide.get(getContext()).clearDiskCache();
            }
        } catch (Exception e) {
            // Any failure while clearing the cache is only printed and never reaches the listener.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here keeps the timer from calling the listener after the screen is gone.
        Log.i("flxview", "=====onDetachedFromWindow");
        // 停止定时器，防止界面销毁后，Flx回调接口仍然有效。
        stopCountDownTimer();
        // the waiting timeout then finishes nothing
        isInTime = false;
    }
}
