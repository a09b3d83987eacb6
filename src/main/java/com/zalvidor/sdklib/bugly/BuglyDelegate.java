/*
 * Static wrapper over CrashReport. init starts crash reporting with the given app id and records
 * the package name, and setAppChannel tags reports with a channel.
 */
package com.zalvidor.sdklib.bugly;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Bugly 崩溃上报
 */
public class BuglyDelegate {

    public static void init(Context context, String appId, String packageName) {
        CrashReport.initCrashReport(context, appId, false);
        CrashReport.setAppPackage(context, packageName);
    }

    public static void setAppChannel(Context context, String channel) {
        CrashReport.setAppChannel(context, channel);
    }
}
