/*
 * Logs debug messages, and exceptions with their stack traces, under one shared tag.
 */
package com.bellebex.commonlib.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {
    private static final String TAG = "bellebex";

    public static void print(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void printExceptionInfo(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
