/*
 * Fluent builder that collects picker options and launches the image selection screen for a
 * result. Call create first, chain setters, then call start; the options travel as intent extras
 * under fixed keys.
 */
package com.welvalor.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class ImagePicker
{

    /**
     * Replaced on every create call; each setter changes the receiver but returns this static
     * instance for chaining.
     */
    private static ImagePicker instance;
    private ArrayList originList;
    private boolean showCamera;
    private int maxSelectCount;
    private int selectCountMode;

    /**
     * Defaults are camera hidden, up to four selections, and select mode 1 unless setSingleSelect
     * switches it to 0.
     */
    private ImagePicker()
    {
        showCamera = false;
        maxSelectCount = 4;
        selectCountMode = 1;
    }

    private Intent buildIntent(Context context)
    {
        Intent intent = new Intent(context, ImageSelectActivity.class);
        intent.putExtra("show_camera", showCamera);
        intent.putExtra("max_select_count", maxSelectCount);
        // The extra is left out entirely when no list was set, rather than sent as null.
        if (originList != null)
        {
            intent.putExtra("origin_list", originList);
        }
        intent.putExtra("select_count_mode", selectCountMode);
        return intent;
    }

    public static ImagePicker create()
    {
        instance = new ImagePicker();
        return instance;
    }

    public ImagePicker setMaxSelectCount(int i)
    {
        maxSelectCount = i;
        return instance;
    }

    public ImagePicker setOriginList(ArrayList arraylist)
    {
        originList = arraylist;
        return instance;
    }

    public ImagePicker setShowCamera(boolean flag)
    {
        showCamera = flag;
        return instance;
    }

    public ImagePicker setSingleSelect()
    {
        selectCountMode = 0;
        return instance;
    }

    public void start(Activity activity, int i)
    {
        // The result comes back to the given activity's onActivityResult, tagged with request code
        // i.
        activity.startActivityForResult(buildIntent(activity), i);
    }
}
