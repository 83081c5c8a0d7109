package com.selronia.common.config;

import android.os.Environment;

import com.selronia.WYApp;

import java.io.File;

/**
 * @描述 文件存放路径
 */
public class StoragePaths {
    // 应用根目录
    public static final String appDir = Environment.getExternalStorageDirectory() + File.separator + "com.selronia" + File.separator;
    // 下载路径
    public static final String downloadDir = appDir + "download" + File.separator;
    // 网页缓存路径
    public static final String webCacheDir = WYApp.getAppContext().getFilesDir().getAbsolutePath() + File.separator + "webCache";
}
