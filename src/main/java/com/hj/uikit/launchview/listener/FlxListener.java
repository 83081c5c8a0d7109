package com.hj.uikit.launchview.listener;

/**
 * FlxView相关事件接口
 *
 */
public interface FlxListener {

    /**
     * Flx展示时间倒计时完成
     */
    void onCountdownFinish();

    /**
     * 起屏完成
     */
    void onLaunchFinish();

    /**
     * 跳过点击
     */
    void onSkipClick();

    /**
     * 起屏图点击
     *
     * @param extraData 与起屏挂钩的额外数据
     */
    void onContainerClick(String extraData);

}
