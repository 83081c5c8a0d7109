/*
 * Runs a resend countdown on a text view, disabling it and showing the remaining seconds in grey,
 * then re-enabling it in orange with the resend label.
 */
package com.selronia.common.widget;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * @描述 重新获取按钮倒计时
 */
public class SmsResendTimer extends CountDownTimer {
    private TextView textView;

    // 构造方法
    public SmsResendTimer(TextView textView) {
        // A total of 61 seconds with 1-second ticks makes the first displayed value about 60.
        super(61000, 1000);
        this.textView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setEnabled(false);
        // Integer division rounds down: 59800 ms remaining shows as 59.
        textView.setText(millisUntilFinished / 1000 + "秒后重试");
        textView.setTextColor(Color.parseColor("#bbbbbb"));
    }

    @Override
    public void onFinish() {
        textView.setEnabled(true);
        textView.setText("重新获取");
        textView.setTextColor(Color.parseColor("#FF601A"));
    }
}
