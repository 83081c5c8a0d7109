/*
 * Deferred toast posted through the base activity's handler; when run, it shows the stored text as
 * a short toast.
 */
package com.welvalor.sdk.app;

import android.widget.Toast;

class ShowToastRunnable
    implements Runnable
{
    final FeedbackBaseActivity activity;
    final String message;

    ShowToastRunnable(FeedbackBaseActivity feedbackbaseactivity, String s)
    {
        activity = feedbackbaseactivity;
        message = s;
    }

    @Override
    public void run()
    {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
