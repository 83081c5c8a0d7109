/*
 * compress first calls decodeSampled, which reads only the image bounds and then decodes at a
 * power-of-two sample size. It then scales the bitmap to fit the bounds exactly and writes it as
 * JPEG at quality 80 under cache/feedback_images, with a nanoTime name. Once a bitmap is decoded,
 * it is recycled on every path. LocalImageLoader calls decodeSampled alone for display.
 */
package com.welvalor.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Scales an image down to fit maxWidth x maxHeight and writes it as JPEG into the cache folder.
 */
public class ImageCompressor {

    /** The compressed copy, or null when the image cannot be read or written. */
    public static File compress(Context context, String path, int maxWidth, int maxHeight) {
        Bitmap bitmap = decodeSampled(path, maxWidth, maxHeight);
        if (bitmap == null) {
            return null;
        }
        // A 3200×2400 image sampled by 2 to 1600×1200, with 1000×1000 bounds, gives min(0.625,
        // 0.833) = 0.625, so the result is 1000×750. The cap at 1 keeps smaller images from being
        // enlarged.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            // Math.max keeps very thin images at least 1 px wide or high after rounding.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // createScaledBitmap may return the same instance, which must not be recycled while
            // still in use.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        File dir = new File(context.getCacheDir(), "feedback_images");
        // The mkdirs result is ignored; if the folder is missing, the FileOutputStream throws and
        // the catch branch returns null.
        dir.mkdirs();
        File out = new File(dir, "compress_" + System.nanoTime() + ".jpg");
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(out);
            // A failed encode leaves a partial file, which is deleted.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream)) {
                out.delete();
                return null;
            }
            return out;
        } catch (Exception e) {
            out.delete();
            return null;
        } finally {
            // The bitmap is recycled even on success, since its pixels now live in the file.
            bitmap.recycle();
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** The image decoded at the largest power-of-two reduction that still covers maxWidth x maxHeight, or null. */
    public static Bitmap decodeSampled(String path, int maxWidth, int maxHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this fills outWidth and outHeight without allocating
        // pixels; an unreadable file leaves them at 0 or below.
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = 1;
        // For 4000×3000 with 480×480 bounds, halving gives 2000×1500 (sample 2), then 1000×750
        // (sample 4). At sample 8 the height would be 375 < 480, so the loop stops at 4.
        while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
                && options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
