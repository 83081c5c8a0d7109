/*
 * Keeps a process-wide list of login-state listeners and broadcasts login and logout to them.
 * Registration and removal lock on the instance; each broadcast copies the list under that lock
 * and calls listeners outside it, so a listener can add or remove itself during a callback without
 * breaking the loop.
 */
package com.selronia.login;

import com.selronia.common.entity.User;

import java.util.ArrayList;
import java.util.List;

/** 登录状态通知器 */
public class LoginStateNotifier {
    private static volatile LoginStateNotifier instance = new LoginStateNotifier();
    private final List<LoginStateListener> listeners = new ArrayList<>();

    public static LoginStateNotifier getInstance() {
        if (null == instance) {
            synchronized (LoginStateNotifier.class) {
                if (null == instance) {
                    instance = new LoginStateNotifier();
                }
            }
        }
        return instance;
    }

    private LoginStateNotifier() {
    }

    /**
     * Rejects null with NullPointerException and ignores a listener already present by equals, so
     * each is notified at most once.
     */
    public synchronized void addListener(final LoginStateListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(final LoginStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * 通知登录成功
     *
     * @param user 用户信息
     */
    public void notifyLogin(User user) {
        final LoginStateListener[] snapshot;
        synchronized (this) {
            snapshot = listeners.toArray(new LoginStateListener[listeners.size()]);
        }
        // Walks the snapshot backwards, so the most recently added listener hears first.
        for (int index = snapshot.length - 1; index >= 0; index--) {
            snapshot[index].onLogin(user);
        }
    }

    /** 通知退出 */
    public void notifyLogout() {
        final LoginStateListener[] snapshot;
        synchronized (this) {
            snapshot = listeners.toArray(new LoginStateListener[listeners.size()]);
        }
        // Same reverse order and snapshot rule as notifyLogin.
        for (int index = snapshot.length - 1; index >= 0; index--) {
            snapshot[index].onLogout();
        }
    }
}
