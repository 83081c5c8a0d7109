package com.nortarel.upgrade;

/**
 * 观察者接口
 */

public interface UpdateObserver {

}
