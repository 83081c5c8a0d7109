/*
 * Contract that SetPasswordPresenter reads both password entries from and reports success to.
 */
package com.selronia.login.view;

/**
 * 设置密码页面
 */
public interface SetPasswordView {
    String getFirstPassword();

    String getConfirmPassword();

    /** 密码设置成功 */
    void onPasswordSet();
}
