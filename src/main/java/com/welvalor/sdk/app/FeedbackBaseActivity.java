/*
 * Base activity for the feedback screens that adds a message handler, delayed toasts and status
 * bar helpers. Subclasses send messages by id through the send helpers and handle them by
 * overriding onMessageReceived. onDestroy drops every message and toast still queued.
 * setupStatusBar makes the status bar transparent, and setClipPaddingView pads a top view so its
 * content sits below that bar.
 */
package com.welvalor.sdk.app;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
        // Built in the constructor, so the handler binds to the looper of the thread creating the
        // activity and exists before onCreate.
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
                Class dimenClass = Class.forName("com.android.internal.R$dimen");
                Object dimen = dimenClass.newInstance();
                // The field holds a resource id parsed from text, with 0 as the fallback. If any
                // reflective step throws, the trace is printed and 0 is returned.
                int resId = ContextUtils.parseInt(dimenClass.getField("status_bar_height").get(dimen).toString(), 0);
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
        // The theme is set before super.onCreate so the window and every view inflated afterwards
        // use it.
        setTheme(FeedbackConfig.getInstance().getThemeId());
        super.onCreate(bundle);
    }

    @Override
    protected void onDestroy()
    {
        // A null token removes all pending messages and posted runnables, so queued delayed toasts
        // are not run after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Empty hook; subclasses override it to react to ids sent via sendMessage and the other send
     * helpers.
     */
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
        // A zero or negative delay sends at once; the bundle may be null.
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
        // Nothing happens for a null view, below KitKat, or when the measured bar height is 0.
        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            int i = getStatusBarHeight();
            if (i > 0)
            {
                // Top padding is replaced, not added to. With a 24 px bar, a 56 px fixed-height
                // view becomes 80 px so its content keeps 56 px; wrap and match heights are left
                // to resize on their own.
                view.setPadding(view.getPaddingLeft(), i, view.getPaddingRight(), view.getPaddingBottom());
                if (view.getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT && view.getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT)
                {
                    view.getLayoutParams().height = i + view.getLayoutParams().height;
                }
            }
        }
    }

    protected void setupStatusBar()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Lollipop and later draw a transparent bar over a full-screen layout. KitKat instead
            // uses a translucent bar plus a transparent SystemBarTinter view, the only path that
            // sets statusBarTint.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            WindowManager.LayoutParams layoutparams = getWindow().getAttributes();
            layoutparams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | layoutparams.flags;
            getWindow().setAttributes(layoutparams);
            statusBarTint = new SystemBarTinter(this);
            statusBarTint.setStatusBarShown(true);
            statusBarTint.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public void showToast(String s)
    {
        showToastDelayed(s, 0L);
    }

    protected void showToastDelayed(String s, long l)
    {
        // Null or empty text is ignored; delayed toasts go through the handler and are removed by
        // onDestroy.
        if (!TextUtils.isEmpty(s))
        {
            if (l > 0L)
            {
                handler.postDelayed(new ShowToastRunnable(this, s), l);
                return;
            } else
            {
                Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
                return;
            }
        } else
        {
            return;
        }
    }
}
