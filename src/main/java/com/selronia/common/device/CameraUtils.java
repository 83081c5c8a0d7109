/*
 * Reports camera details through the platform's legacy camera API. The pixel query opens the
 * camera, takes the largest supported picture height and width, multiplies them, and releases the
 * camera in all cases; any failure leaves the text result as "无".
 */
package com.selronia.common.device;

import android.hardware.Camera;

import java.util.List;

/**
 * @描述 摄像头工具类
 */
public class CameraUtils {
    public static int getCameraCount() {
        // 手机摄像头个数
        return Camera.getNumberOfCameras();
    }

    /**
     * Returns the pixel count as text, or "无" when the id is 2, no sizes are reported, or opening
     * or reading the camera throws.
     */
    public static String getCameraPixelCount(int cameraId) {
        String cameraPixelCount = "无";
        Camera camera = null;

        try {
            if (cameraId == 2) {
                cameraPixelCount = "无";
            } else {
                camera = Camera.open(cameraId);
                Camera.Parameters params = camera.getParameters();
                // The parameters object is changed locally but never applied back to the camera,
                // so this setting only lives in this copy.
                params.set("camera-id", 1);
                List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
                if (pictureSizes != null) {
                    int[] heights = new int[pictureSizes.size()];
                    int[] widths = new int[pictureSizes.size()];
                    for (int i = 0; i < pictureSizes.size(); i++) {
                        Camera.Size size = pictureSizes.get(i);
                        int height = size.height;
                        int width = size.width;
                        heights[i] = height;
                        widths[i] = width;
                    }
                    // Height and width maxima are taken separately, so they can come from
                    // different sizes: for 4000x3000 and 3264x2448 the result is 3000 * 4000 =
                    // 12000000.
                    int maxPixels = maxValue(heights) * maxValue(widths);
                    cameraPixelCount = String.valueOf(maxPixels);
                } else {
                    cameraPixelCount = "无";
                }
            }
        } catch (Exception e) {
        } finally {
            if (camera != null) {
                camera.release();
            }
        }

        return cameraPixelCount;
    }

    /**
     * Expects a non-empty array; an empty size list throws here, the exception is swallowed by the
     * caller's catch, and the result stays "无".
     */
    private static int maxValue(int[] arr) {
        int max = arr[0];
        for (int i = 0; i < arr.length; i++) {
            max = max < arr[i] ? arr[i] : max;
        }
        return max;
    }
}
