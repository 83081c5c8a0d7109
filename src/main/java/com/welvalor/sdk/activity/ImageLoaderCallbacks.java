/*
 * Queries the media store for device images through a cursor loader and hands the usable ones to
 * the picker's grid adapter. onCreateLoader builds the query only for loader id 0. onLoadFinished
 * turns each row into an ImageItem, dropping rows whose file no longer exists or whose display
 * name is empty.
 */
package com.welvalor.sdk.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.welvalor.sdk.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 使用 ContentProvider 读取手机文件
 */
class ImageLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Column order matters: the query and the row reads use fixed indexes, with 0 as path, 1 as
	 * display name, 2 as date added, 3 as MIME type and 4 as size.
	 */
	private final String[] projection;
	final ImageSelectActivity activity;

	ImageLoaderCallbacks(ImageSelectActivity activity) {
		this.activity = activity;
		this.projection = new String[] {
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.DATE_ADDED,
				MediaStore.Images.Media.MIME_TYPE,
				MediaStore.Images.Media.SIZE,
				MediaStore.Images.Media._ID
		};
	}

	/**
	 * 是否为合法的文件
	 */
	private boolean isValidFile(String path) {
		return !TextUtils.isEmpty(path) && (new File(path)).exists();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		// Selects rows with size above zero and a JPEG or PNG MIME type, bound as the two query
		// arguments. Any loader id other than 0 gets null.
		return id == 0 ? new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection,
				projection[4] + ">0 AND (" + projection[3] + "=? OR " + projection[3] + "=?)",
				new String[] {"image/jpeg", "image/png"},
				projection[2] + " DESC") : null; /*指定按照时间降序排列*/
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// A null or empty cursor leaves the adapter as it was, so any images already set stay
		// shown.
		if( data != null && data.getCount() > 0  ) {
			List imageItems = new ArrayList();

			data.moveToFirst();
			do {
				String path = data.getString(data.getColumnIndexOrThrow(projection[0]));
				String name = data.getString(data.getColumnIndexOrThrow(projection[1]));
				long dateTime = data.getLong(data.getColumnIndexOrThrow(projection[2]));

				if( isValidFile(path) && !TextUtils.isEmpty(name) ) {
					ImageItem imageItem = new ImageItem( path, name, dateTime, null );
					imageItems.add( imageItem );
				}
			} while ( data.moveToNext() );

			activity.gridAdapter.setImages( imageItems );
		}
	}
}
