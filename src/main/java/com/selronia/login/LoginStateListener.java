package com.selronia.login;

import com.selronia.common.entity.User;

/**
 * 登录状态监听器
 */
public interface LoginStateListener {
    /**
     * 成功登录
     *
     * @param user 用户信息
     */
    void onLogin(User user);

    void onLogout();
}
