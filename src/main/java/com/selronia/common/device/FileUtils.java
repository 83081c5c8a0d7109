/*
 * Handles local files: decoding downsampled bitmaps, copying a bundled asset to disk and returning
 * it as Base64, and writing an input stream to a file. The Base64 path first copies the asset
 * through the stream writer, then reads the copied file back and encodes it. Most errors are
 * printed and swallowed, so callers get null, empty output or a partly written file instead of an
 * exception.
 */
package com.selronia.common.device;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.selronia.WYApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * @描述 文件处理工具类
 */
public class FileUtils {
    /**
     * Returns null if decoding fails or runs out of memory.
     */
    public static Bitmap decodeSampledBitmap(String pathName, int maxHeight, int maxWidth) {
        Bitmap bitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();

        // 首先不加载图片,仅获取图片尺寸
        options.inJustDecodeBounds = true;

        // 此时仅会将图片信息会保存至options对象内,decode方法不会返回bitmap对象
        BitmapFactory.decodeFile(pathName, options);

        int scale = 1;

        int h = options.outHeight;
        int w = options.outWidth;
        // Doubles the sample factor while both scaled sides still exceed their limits, and stops
        // as soon as either side fits. For a 4000x3000 image with 1000x1000 limits: at 2 the sides
        // are 2000x1500, at 4 they are 1000x750, so the scale is 4.
        if (h > maxHeight || w > maxWidth) {
            while (true) {
                if ((h / scale) > maxHeight && (w / scale) > maxWidth) {
                    scale *= 2;
                } else {
                    break;
                }
            }
        }

        // 设置为false，使BitmapFactory解析图片
        options.inJustDecodeBounds = false;

        // 设置缩略比
        options.inSampleSize = scale;

        // 此时返回的bitmap为缩略图
        try {
            bitmap = BitmapFactory.decodeFile(pathName, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            bitmap = null;

            // 通知虚拟机回收
            System.gc();
        }

        return bitmap;
    }

    /**
     * Wraps the copy-and-encode step so callers get an empty string instead of an IOException.
     */
    public static String encodeAssetSafely(String storePath, String assetName) {
        String base64 = "";
        try {
            base64 = copyAssetAndEncode(storePath, assetName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64;
    }

    /**
     * Exceptions inside the try only print, leaving the byte array empty, so the Base64 of zero
     * bytes is returned; only a failing close throws.
     */
    public static String copyAssetAndEncode(String storePath, String assetName) throws IOException {
        FileInputStream fileInputStream = null;
        byte[] bytes = new byte[0];

        File file = new File(storePath);

        // 设置输入流
        AssetManager assets = WYApp.getAppContext().getResources().getAssets();
        try (InputStream inputStream = assets.open(assetName)) {
            // This also closes the asset stream, which try-with-resources then closes a second
            // time.
            writeStreamToFile(storePath, inputStream);

            fileInputStream = new FileInputStream(file);
            // The array is sized from the copied file's length on disk, so it holds what was
            // actually written.
            bytes = new byte[(int) file.length()];
            if (fileInputStream.read(bytes) > 0) {
                System.out.println("read success");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
        }

        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Creates missing parent directories, copies in 8 KB chunks, and closes both streams,
     * including the caller's input stream.
     */
    public static void writeStreamToFile(String filePathWithName, InputStream inputStream) {
        File file = new File(filePathWithName);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream fileOutputStream = null;
        byte[] buffer = new byte[8192];
        int lenght = 0;
        try {
            fileOutputStream = new FileOutputStream(file);
            while ((lenght = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, lenght);
            }
            fileOutputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
