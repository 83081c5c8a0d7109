/*
 * Reads the app's channel name from the app_channel string resource.
 */
package com.selronia.common.device;

import com.hj.util.StringUtils;
import com.selronia.R;

/**
 * @描述 渠道工具类
 */
public class ChannelUtils {
    // 获取渠道信息
    public static String getAppChannel() {
        return StringUtils.getString(R.string.app_channel);
    }
}
