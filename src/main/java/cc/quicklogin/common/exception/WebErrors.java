/*
 * Shared WebException constants for network and device failures, each pairing a numeric code with
 * its message; callers use setMsg to get a copy with other text instead of changing these.
 */
package cc.quicklogin.common.exception;

/**
 * 网络及设备层错误码
 */
public class WebErrors {
    public static final WebException ERROR_CODE_0 = new WebException(0, "成功");
    public static final WebException ERROR_CODE_10004 = new WebException(10004, "SIM卡未就绪");
    public static final WebException ERROR_CODE_10005 = new WebException(10005, "网络不可用");
    public static final WebException ERROR_CODE_10006 = new WebException(10006, "移动数据未开启");
    public static final WebException ERROR_CODE_10010 = new WebException(10010, "系统异常");
    public static final WebException ERROR_CODE_10017 = new WebException(10017, "网络请求失败");
    public static final WebException ERROR_CODE_10018 = new WebException(10018, "结果解析异常");
}
