/*
 * Result callback for API calls: exactly one of onSuccess or onFailure, then the optional
 * onComplete hook, empty by default.
 */
package com.selronia.common.api;

/**
 * 接口回调：成功时 onSuccess（data 已按类型解析），失败时 onFailure（错误码、提示语），最后 onComplete
 */
public abstract class ApiCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onFailure(String errorCode, String message);

    public void onComplete() {
    }
}
