/*
 * Acts as a button that counts down after a code is requested. startTimer disables it and shows
 * the remaining seconds through disableStr each second, then re-enables it with enableStr and
 * enableColor. The texts, colors and duration are plain fields set through setters and read by the
 * timer as it ticks. The timer is cancelled on detach.
 */
package com.hj.uikit;

import android.content.Context;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

/**
 * 验证码view
 */

public class VerificationCodeView extends AppCompatTextView {

    private CountDownCodeTimer timeCount;
    /**
     * Countdown length in seconds. It is read only when startTimer creates a timer, so a change
     * reaches a view that has already started only after stopTimer.
     */
    private int maxTimes = 60;
    private int sleepTimeMillis = 1 * 1000;
    private String initStr = "获取验证码";
    private int padding = 5;
    /**
     * Format pattern given the remaining seconds; setDisableStr accepts only non-empty patterns
     * containing %s.
     */
    private String disableStr = "%s秒后重新获取";
    private String enableStr = "重新获取";
    /**
     * Color resource ids, not color values; they are resolved through ContextCompat each time they
     * are applied.
     */
    private int enableColor = R.color.hjview_color_VerificationCodeView_enable;
    private int disableColor = R.color.hjview_color_VerificationCodeView_disable;

    public VerificationCodeView(Context context) {
        super(context);
        initView(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public VerificationCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    private void initView(Context context, AttributeSet attrs) {

        setText(initStr);
        setTextColor(getColor(enableColor));
        // padding is in dp, converted with the system display metrics.
        setPadding(dpToPx(padding), dpToPx(padding),
                dpToPx(padding), dpToPx(padding));
        setGravity(Gravity.CENTER);
    }

    public void setMaxTimes(int times) {
        this.maxTimes = times;
    }

    public void setDisableStr(String text) {

        if (text != null && text.length() != 0 && text.contains("%s")) {
            this.disableStr = text;
        }
    }

    public void setEnableStr(String text) {
        this.enableStr = text;
    }

    public void setEnableColor(int res) {
        this.enableColor = res;
    }

    public void setDisableColor(int res) {
        this.disableColor = res;
    }

    public void startTimer() {
        // A second call cancels and restarts the same timer, so the countdown begins again from
        // its full length.
        if (timeCount == null) {
            timeCount = new CountDownCodeTimer(maxTimes, sleepTimeMillis);
            timeCount.start();
        } else {
            timeCount.cancel();
            timeCount.start();
        }
    }


    public void stopTimer() {
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTimer();
    }

    private String getString(int id, Object... formatArgs) {
        return getResources().getString(id, formatArgs);
    }

    private int getColor(int res) {
        return ContextCompat.getColor(getContext(), res);
    }

    private static int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * 倒计时类
     */
    private class CountDownCodeTimer extends CountDownTimer {

        public CountDownCodeTimer(long maxTimes, long sleepMillionSeconds) {
            // maxTimes is in seconds, converted to milliseconds for the base timer.
            super(maxTimes * 1000, sleepMillionSeconds);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds, rounded down: the first tick of a 60 second timer shows 60, and a
            // tick with under 1000 ms left gives 0 and re-enables the view before onFinish runs.
            long seconds = (millisUntilFinished / 1000);
            if (seconds == 0) {
                setEnabled(true);
                setText(enableStr);
                setTextColor(getColor(enableColor));
            } else {
                setEnabled(false);
                // Html.fromHtml lets the pattern carry HTML markup.
                setText(Html.fromHtml(String.format(disableStr, seconds)));
                setTextColor(getColor(disableColor));
            }
        }

        @Override
        public void onFinish() {
            setEnabled(true);
            setText(enableStr);
            setTextColor(getColor(enableColor));
        }

    }
}
