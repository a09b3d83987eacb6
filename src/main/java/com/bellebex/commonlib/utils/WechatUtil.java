/*
 * Global app id that WXEntryActivity reads when it creates its API object.
 */
package com.bellebex.commonlib.utils;

/**
 * 微信参数
 */
public class WechatUtil {
    public static String appId = "";
}
