package cc.quicklogin.common.util;

import android.text.TextUtils;
import android.util.Log;

import cc.quicklogin.common.exception.WebErrors;

/**
 * 日志类，封装Android原有的日志函数
 */
public class Logger {
    private static boolean enabled = false;
    private static boolean debugEnabled = false;

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void debug(String msg) {
        Logger.logDebug("WEBDID_DEBUG", msg, null);
    }

    private static void logDebug(String tag, String msg, Throwable tr) {
        if (TextUtils.isEmpty(tag)) {
            tag = "WEBDID_DEBUG";
        }
        if (debugEnabled) {
            Log.i(tag, msg, tr);
        }
    }

    public static void info(String msg) {
        Logger.logInfo("WEBDID", msg, null);
    }

    private static void logInfo(String tag, String msg, Throwable tr) {
        if (TextUtils.isEmpty(tag)) {
            tag = "WEBDID";
        }
        if (enabled) {
            Log.i(tag, msg, tr);
        }
    }

    public static void logWarn(String msg) {
        Logger.logWarn("WEBDID", msg, null);
    }

    private static void logWarn(String tag, String msg, Throwable tr) {
        if (TextUtils.isEmpty(tag)) {
            tag = "WEBDID";
        }
        if (enabled) {
            Log.w(tag, msg, tr);
        }
    }

    public static void logError(int errCode, String msg, Throwable error) {
        Logger.logInfo("WEBDID", "errCode:" + errCode + ",msg:" + msg, error);
    }

    public static void logError(Throwable error) {
        int errCode = WebErrors.ERROR_CODE_10010.getCode();
        Logger.logError(errCode, "", error);
    }

    public static void logDebugException(Throwable t) {
        Logger.logDebug("WEBDID_DEBUG", "", t);
    }
}
