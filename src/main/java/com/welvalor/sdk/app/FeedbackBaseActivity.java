package com.welvalor.sdk.app;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.welvalor.sdk.FeedbackConfig;
import com.welvalor.sdk.utils.ContextUtils;

public class FeedbackBaseActivity extends FragmentActivity
{

    protected final String className = getClass().getName();
    protected ActivityHandler handler;
    protected SystemBarTinter statusBarTint;

    public FeedbackBaseActivity()
    {
        handler = new ActivityHandler(this);
    }

    private int getStatusBarHeight()
    {
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int i = rect.top;
        // Fall back to the internal dimension resource when the visible frame has no top inset
        if (i == 0)
        {
            try
            {
                Class class1 = Class.forName("com.android.internal.R$dimen");
                Object obj = class1.newInstance();
                int resId = ContextUtils.parseInt(class1.getField("status_bar_height").get(obj).toString(), 0);
                i = getResources().getDimensionPixelSize(resId);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
        return i;
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        setTheme(FeedbackConfig.getInstance().getThemeId());
        super.onCreate(bundle);
    }

    @Override
    protected void onDestroy()
    {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    protected void onMessageReceived(Message message)
    {
    }

    protected void removeMessages(int i)
    {
        handler.removeMessages(i);
    }

    public void sendMessage(int i)
    {
        sendMessageWithData(i, null);
    }

    protected void sendMessageDelayed(int i, long l)
    {
        sendMessageWithDataDelayed(i, null, l);
    }

    protected void sendMessageWithData(int i, Bundle bundle)
    {
        sendMessageWithDataDelayed(i, bundle, 0L);
    }

    protected void sendMessageWithDataDelayed(int i, Bundle bundle, long l)
    {
        Message message = new Message();
        message.what = i;
        message.setData(bundle);
        if (l > 0L)
        {
            handler.sendMessageDelayed(message, l);
            return;
        } else
        {
            handler.sendMessage(message);
            return;
        }
    }

    public void setClipPaddingView(View view)
    {
        if (view != null && Build.VERSION.SDK_INT >= 19)
        {
            int i = getStatusBarHeight();
            if (i > 0)
            {
                view.setPadding(view.getPaddingLeft(), i, view.getPaddingRight(), view.getPaddingBottom());
                if (view.getLayoutParams().height != -2 && view.getLayoutParams().height != -1)
                {
                    view.getLayoutParams().height = i + view.getLayoutParams().height;
                }
            }
        }
    }

    protected void setupStatusBar()
    {
        if (Build.VERSION.SDK_INT >= 21)
        {
            getWindow().clearFlags(0x4000000);
            getWindow().getDecorView().setSystemUiVisibility(1280);
            getWindow().addFlags(0x80000000);
            getWindow().setStatusBarColor(0);
        }
        else if (Build.VERSION.SDK_INT >= 19)
        {
            getWindow().setFlags(1024, 1024);
            getWindow().addFlags(2048);
            WindowManager.LayoutParams layoutparams = getWindow().getAttributes();
            layoutparams.flags = 0x4000000 | layoutparams.flags;
            getWindow().setAttributes(layoutparams);
            statusBarTint = new SystemBarTinter(this);
            statusBarTint.setStatusBarShown(true);
            statusBarTint.setStatusBarColor(0);
        }
    }

    public void showToast(String s)
    {
        showToastDelayed(s, 0L);
    }

    protected void showToastDelayed(String s, long l)
    {
        if (!TextUtils.isEmpty(s))
        {
            if (l > 0L)
            {
                handler.postDelayed(new ShowToastRunnable(this, s), l);
                return;
            } else
            {
                Toast.makeText(this, s, 0).show();
                return;
            }
        } else
        {
            return;
        }
    }
}
