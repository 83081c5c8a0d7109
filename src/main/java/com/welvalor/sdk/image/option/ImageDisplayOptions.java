package com.welvalor.sdk.image.option;

/**
 * Images LocalImageLoader shows while a picture loads and when it cannot be read (0 = none).
 */
public class ImageDisplayOptions {
    public int loadingResId;
    public int errorResId;
}
