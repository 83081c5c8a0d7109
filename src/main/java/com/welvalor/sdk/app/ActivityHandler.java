/*
 * Forwards each message to its activity's onMessageReceived. The activity is held through a soft
 * reference, so queued messages do not keep it strongly reachable; once the reference is cleared,
 * messages are dropped.
 */
package com.welvalor.sdk.app;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;

class ActivityHandler extends Handler
{
    private final SoftReference activityRef;

    ActivityHandler(FeedbackBaseActivity feedbackbaseactivity)
    {
        activityRef = new SoftReference(feedbackbaseactivity);
    }

    @Override
    public void handleMessage(Message message)
    {
        FeedbackBaseActivity feedbackbaseactivity = (FeedbackBaseActivity)activityRef.get();
        if (feedbackbaseactivity != null)
        {
            feedbackbaseactivity.onMessageReceived(message);
        }
    }
}
