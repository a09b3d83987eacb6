/*
 * Static wrapper around the Umeng analytics SDK that shares one context, app key and channel
 * across all calls. setContext must run and the key and channel fields must be filled before
 * preInit or init, since both read them at call time. Event helpers wrap a single key and value in
 * a map and send it under a fixed event id; startPay sends four order fields instead.
 */
package com.zalvidor.sdklib.umeng;

import android.content.Context;

import com.bellebex.commonlib.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;

/**
 * 友盟统计
 */
public class UmengDelegate {
    public static String appKey = "";
    public static String channel = "";
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static void setProcessEvent(boolean enable) {
        UMConfigure.setProcessEvent(enable);
    }

    // 预初始化：不采集设备信息，用户同意隐私协议后再 init
    public static void preInit() {
        UMConfigure.preInit(context, appKey, channel);
    }

    public static void init() {
        LogUtil.print("umeng init appKey = " + appKey + " channel = " + channel);
        UMConfigure.init(context, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    public static void reg(String userId) {
        onEvent("reg", "userId", userId);
    }

    public static void login(String userId) {
        // Login goes to the profile sign-in API rather than to a custom event.
        MobclickAgent.onProfileSignIn(userId);
    }

    public static void createRole(String userId) {
        onEvent("createRole", "userId", userId);
    }

    public static void startPay(String tradeNo, String productName, String money, String extra) {
        Map<String, Object> map = new HashMap<>();
        map.put("trade_no", tradeNo);
        map.put("product_name", productName);
        map.put("money", money);
        map.put("extra", extra);
        MobclickAgent.onEventObject(context, "startPay", map);
    }

    public static void finishPay(int payPlatformType) {
        // The int is boxed into the map as an Integer.
        onEvent("finishPay", "payPlatformType", payPlatformType);
    }

    private static void onEvent(String eventId, String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        MobclickAgent.onEventObject(context, eventId, map);
    }
}
