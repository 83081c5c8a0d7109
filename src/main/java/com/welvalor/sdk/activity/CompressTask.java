/*
 * Compresses, with 600 and 600 as size arguments, each selected image of the feedback activity
 * that needs it, and stores the new file's path on that item.
 */
package com.welvalor.sdk.activity;

import com.welvalor.sdk.model.ImageItem;
import com.welvalor.sdk.utils.ImageCompressor;

import java.io.File;
import java.util.ArrayList;

class CompressTask implements Runnable {
	final FeedbackMainActivity activity;

	CompressTask(FeedbackMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		for( ImageItem image : (ArrayList<ImageItem>) activity.selectedImages ) {
			if( image.needsCompress() ) {
				File one = ImageCompressor.compress( activity, image.getPath(), 600, 600 );
				// A null result skips the item and leaves its compress path as it was.
				if( one != null ) {
					image.setCompressPath( one.getAbsolutePath() );
				}
			}
		}

		// Sent once after the loop, even when every compression failed or no image needed one.
		activity.sendMessage( 0x2002 );
	}
}
