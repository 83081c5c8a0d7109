package com.hj.uikit.launchview;

/**
 * Flx相关常量
 *
 */
class FlxConstants {
    /**
     * 需要存储的额外数据key
     */
    public static String extraKey = "flx_view_extra_key";
}
