/*
 * Shared WebException constants for one-click login failures in the 501xx range; they are thrown
 * or passed to AuthCallback.onFailure, usually through setMsg so the reason text varies while the
 * code stays fixed.
 */
package cc.quicklogin.sdk.error;

import cc.quicklogin.common.exception.WebException;

/**
 * 一键登录错误码；授权页的取消、异常与安全错误沿用其广播码。
 */
public class ErrorCode {
    public static final WebException GENERAL_ERROR = new WebException(50100, "一键登录失败");
    public static final WebException USER_CANCEL = new WebException(50102, "用户取消登录");
    public static final WebException AUTH_PAGE_ERROR = new WebException(50106, "授权页异常");
    public static final WebException SECURITY_ERROR = new WebException(50107, "安全校验失败");
    public static final WebException APP_KEY_EMPTY = new WebException(50110, "appKey不能为空");
    public static final WebException CONFIG_MISSING = new WebException(50111, "未获取到配置信息");
    public static final WebException JSON_ERROR = new WebException(50112, "json异常");
    public static final WebException SIGN_ERROR = new WebException(50113, "签名异常");
    public static final WebException CT_PREFETCH_FAILED = new WebException(50114, "电信预取号失败");
    /**
     * CmPreFetcher reports both a blank appId and a failed CM SDK call with this code, varying
     * only the message.
     */
    public static final WebException CM_PREFETCH_FAILED = new WebException(50115, "移动预取号失败");
    public static final WebException SERVER_ERROR = new WebException(50116, "服务端返回错误");
}
