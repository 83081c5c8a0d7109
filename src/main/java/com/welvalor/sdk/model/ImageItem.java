package com.welvalor.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A picked local image and its upload state: 0 waiting, 1 uploading, 2 uploaded, 3 failed.
 * The compressed copy lives apart from the original path. Two items are equal when their
 * original paths are.
 */
public class ImageItem implements Parcelable {

    private String path;
    private String name;
    private long dateAdded;
    private String mimeType;
    private String compressPath;
    private String imageId;
    private int progress;
    private int state;

    public ImageItem(String path, String name, long dateAdded, String mimeType) {
        this.path = path;
        this.name = name;
        this.dateAdded = dateAdded;
        this.mimeType = mimeType;
    }

    /** The time the image was added; it also serves as the upload's request code. */
    public long getId() {
        return dateAdded;
    }

    public String getPath() {
        return path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isWaitingUpload() {
        return state == 0;
    }

    public boolean isUploading() {
        return state == 1;
    }

    public boolean isUploadSuccess() {
        return state == 2;
    }

    /** Only an image still waiting for its upload and not compressed yet needs compressing. */
    public boolean needsCompress() {
        return isWaitingUpload() && TextUtils.isEmpty(compressPath);
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    /** Takes over the upload state of an earlier pick of the same image. */
    public void copyFrom(ImageItem other) {
        compressPath = other.compressPath;
        imageId = other.imageId;
        progress = other.progress;
        state = other.state;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageItem && TextUtils.equals(path, ((ImageItem) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(dateAdded);
        dest.writeString(mimeType);
        dest.writeString(compressPath);
        dest.writeString(imageId);
        dest.writeInt(progress);
        dest.writeInt(state);
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            ImageItem item = new ImageItem(in.readString(), in.readString(), in.readLong(), in.readString());
            item.compressPath = in.readString();
            item.imageId = in.readString();
            item.progress = in.readInt();
            item.state = in.readInt();
            return item;
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
