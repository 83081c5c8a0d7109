package com.nortarel.upgrade.util;

/**
 * 更新回调
 * onStart 开始检查更新
 * onSuccess  检查更新成功后的回调
 * onProgress 下载进度
 * onError 检查更新出错
 * onFinish2  检查更新的最后一个阶段
 *
 * @param <T> 检查更新结果的类型
 */
public interface UpdateCallback<T> {
    void onStart();        //检查更新开始回调

    void onSuccess(T t);    //检查更新成功回调，有可能需要更新，有可能不需要更新

    void onProgress(long progress, long total); //下载进度回调

    void onError(); //检查更新时，请求时，出错回调

    void onFinish2();  //检查更新请求进入最后一步
}
