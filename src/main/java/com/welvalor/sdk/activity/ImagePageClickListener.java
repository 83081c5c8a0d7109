/*
 * Click handler for a single image page that closes the viewer activity. It reaches the activity
 * through the adapter's weak reference.
 */
package com.welvalor.sdk.activity;

import android.view.View;

class ImagePageClickListener
    implements android.view.View.OnClickListener
{

    final ImagePagerAdapter adapter;

    ImagePageClickListener(ImagePagerAdapter imagepageradapter)
    {
        adapter = imagepageradapter;
    }

    @Override
    public void onClick(View view)
    {
        if (adapter.activityRef != null)
        {
            // The activity is looked up at click time; if it has already been collected, the tap
            // does nothing.
            ImageShowActivity imageshowactivity = (ImageShowActivity)adapter.activityRef.get();
            if (imageshowactivity != null)
            {
                imageshowactivity.finish();
            }
        }
    }
}
