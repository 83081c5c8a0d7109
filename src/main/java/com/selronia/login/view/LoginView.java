/*
 * Contract that LoginPresenter reads the user's input from and reports sent codes and successful
 * logins to.
 */
package com.selronia.login.view;

/**
 * 登录页面
 */
public interface LoginView {
    String getPhone();

    String getSmsCode();

    String getPassword();

    /** 验证码已发出 */
    void onSmsCodeSent();

    void onLoginSuccess();
}
