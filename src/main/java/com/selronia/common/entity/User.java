/*
 * Mutable holder for the logged-in user's id, token and phone number, all public strings.
 */
package com.selronia.common.entity;

/**
 * 登录用户：登录接口返回的用户信息，随登录通知（LoginStateNotifier.notifyLogin）传给监听者
 */
public class User {
    public String userId;
    public String token;
    public String mobilePhone;
}
