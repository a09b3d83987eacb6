/*
 * Static front to the OpenInstall SDK that keeps the app key, channel code and bound data in
 * static fields. setAppKey must run before init, because init reads the key. setBindData fills the
 * channel and data asynchronously, so getChannelCode returns the earlier value until that callback
 * has run.
 */
package com.zalvidor.sdklib.open_install;

import android.content.Context;

import com.bellebex.commonlib.utils.LogUtil;
import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.model.AppData;

/**
 * OpenInstall 安装来源统计
 */
public class OpenInstallDelegate {
    private static String appKey = "";
    private static String channelCode = "";
    private static String bindData = "";

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void init(Context context) {
        OpenInstall.init(context.getApplicationContext(), appKey);
    }

    public static void register() {
        OpenInstall.reportRegister();
    }

    public static void report(String event) {
        // Each call reports the effect point with a value of 1.
        OpenInstall.reportEffectPoint(event, 1);
    }

    public static String getChannelCode() {
        return channelCode;
    }

    // 取安装参数：渠道号与携带数据
    public static void setBindData() {
        OpenInstall.getInstall(appData -> {
            // A null install result leaves the earlier channel and data untouched.
            if (appData == null) {
                return;
            }
            channelCode = appData.getChannel();
            bindData = appData.getData();
            LogUtil.print("openinstall channel = " + channelCode + " bindData = " + bindData);
        });
    }
}
