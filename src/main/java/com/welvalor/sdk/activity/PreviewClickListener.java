/*
 * Opens an image preview popup over the given list at the given position on each click. The list
 * is kept by reference, so later changes to it show in later popups. A null or empty list makes
 * the click do nothing.
 */
package com.welvalor.sdk.activity;

import android.content.Context;
import android.view.View;

import com.welvalor.sdk.widget.ImagePreviewPopup;

import java.util.List;

class PreviewClickListener implements View.OnClickListener {
	final ImageSelectActivity activity;
	private List             items;
	private int              position;
	private Context          context;

	PreviewClickListener(ImageSelectActivity activity, Context context, List items, int position) {
		this.activity  = activity;
		this.items     = items;
		this.position  = position;
		this.context   = context;
	}

	@Override
	public void onClick(View view) {
		if( items != null && items.size() > 0 ) {
			ImagePreviewPopup popup = new ImagePreviewPopup( context );
			popup.setItems( items );
			popup.setPosition( position );
			popup.show();
		}
	}
}
