/*
 * Routes messages to android.util.Log behind two static switches. Info, warning and error output
 * appears only while enabled is true, and debug output only while debugEnabled is true. Otherwise
 * every call does nothing. An empty tag falls back to a fixed default tag.
 */
package cc.quicklogin.common.util;

import android.text.TextUtils;
import android.util.Log;

import cc.quicklogin.common.exception.WebErrors;

/**
 * 日志类，封装Android原有的日志函数
 * Info and warn output need setEnabled(true). Debug output needs debugEnabled, which has no setter
 * here.
 */
public class Logger {
    private static boolean enabled = false;
    private static boolean debugEnabled = false;

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void info(String msg) {
        logInfo("WEBDID", msg, null);
    }

    public static void debug(String msg) {
        logDebug("WEBDID_DEBUG", msg, null);
    }

    private static void logInfo(String tag, String msg, Throwable throwable) {
        if (TextUtils.isEmpty(tag)) {
            tag = "WEBDID";
        }
        if (enabled) {
            Log.i(tag, msg, throwable);
        }
    }

    public static void logWarn(String msg){
        logWarn("WEBDID" , msg , null);
    }

    private static void logWarn(String tag, String msg, Throwable e) {
        if (TextUtils.isEmpty(tag)) {
            tag = "WEBDID";
        }
        if (enabled) {
            Log.w(tag, msg, e);
        }
    }

    private static void logDebug(String tag, String msg, Throwable e) {
        if (TextUtils.isEmpty(tag)) {
            tag = "WEBDID_DEBUG";
        }
        if (debugEnabled) {
            // Debug output is written at info level.
            Log.i(tag, msg, e);
        }
    }

    public static void logError(int errorCode, String msg, Throwable e) {
        // Errors pass through logInfo, so they show only while enabled is true, and at info level
        // rather than error level. Code and message are joined into one line.
        logInfo("WEBDID" , "errCode:" + errorCode + ",msg:" + msg , e);
    }

    public static void logDebugException(Throwable e) {
        // AesCipher calls this with caught exceptions. The message is empty, so the throwable
        // carries all the content.
        logDebug("WEBDID_DEBUG", "", e);
    }

    public static void logError(Throwable e) {
        // Uses the code from WebErrors.ERROR_CODE_10010 with an empty message.
        logError(WebErrors.ERROR_CODE_10010.getCode(), "", e);
    }
}
