/*
 * Keeps one shared location client for the whole app. Call init first to create and configure the
 * client once with battery-saving mode and address lookup. Then start wires the shared receiver to
 * that client and context, registers it and starts locating. stop unregisters and stops only if
 * the client is running.
 */
package com.selronia.common.location;

import android.app.Activity;
import android.content.Context;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * @描述 定位帮助类
 */
public class LocationHelper {
    // 定位帮助类单实例
    private static volatile LocationHelper instance;

    // 定位服务的客户端
    private LocationClient client = null;

    // 定位结果监听器
    private LocationReceiver receiver = new LocationReceiver();

    // 私有构造函数
    private LocationHelper() {}

    // 双重检测和同步检测共同完成单实例
    public static LocationHelper getInstance() {
        // The volatile field plus a second check inside the lock ensures only one instance is
        // created when threads race.
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper();
                }
            }
        }

        return instance;
    }

    // 初始化定位客户端
    public void init(Context context) {
        if (context == null) {
            return;
        }

        // Swapping to the application context keeps the long-lived client from holding an
        // Activity.
        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }

        // 没有初始化
        if (client == null) {
            // Only the first call builds the client; later calls keep its original context and
            // options.
            client = new LocationClient(context);

            // 设置定位参数
            LocationClientOption option = new LocationClientOption();

            // 使用节电模式：网络定位
            option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);

            // 设置地址
            option.setIsNeedAddress(true);

            // 设置定位参数
            client.setLocOption(option);
        }
    }

    // 开始定位
    public void start(Context context) {
        // Calling start before init does nothing.
        if (client == null) { return; }

        // The receiver needs the client so it can stop and unregister itself after a usable fix.
        receiver.setClient(client);
        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }
        receiver.setContext(context);

        // 注册运行定位接口
        client.registerLocationListener(receiver);

        // 开始定位
        client.start();
    }

    // 结束定位
    public void stop() {
        if (client != null && client.isStarted()) {
            client.unRegisterLocationListener(receiver);
            client.stop();
        }
    }
}
