/*
 * Checks whether packages are installed and launches them through their launcher intent, with
 * shortcuts for a few fixed package names. Both paths go through the Application's PackageManager
 * and return false rather than throwing when the package is absent.
 */
package com.bellebex.commonlib.utils;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class AppInfoUtils {
    public static boolean apkInstalled(Application context, String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;

        try {
            // The lookup throws NameNotFoundException for an absent package, which is logged and
            // becomes false.
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_GIDS);
            if (packageInfo != null)
                return true;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.print("当前未安装该应用");
        }
        return false;
    }

    public static boolean WxInstalled(Application context) {
        return apkInstalled(context, "com.tencent.mm");

    }

    public static boolean QQInstalled(Application context) {
        return apkInstalled(context, "com.tencent.mobileqq");
    }

    public static boolean QQTimInstalled(Application context) {
        return apkInstalled(context, "com.tencent.tim");
    }


    public static boolean openQQ(Application context) {
        return openApp(context, "com.tencent.mobileqq");
    }

    public static boolean openWx(Application context) {
        return openApp(context, "com.tencent.mm");
    }

    public static boolean openApp(Application context, String packageName) {
        PackageManager pm = context.getPackageManager();

        // Null when the package is missing or has no launcher activity.
        Intent resolveIntent = pm.getLaunchIntentForPackage(packageName);
        if (resolveIntent != null) {
            // NEW_TASK is needed because the start comes from an Application context, not an
            // Activity.
            resolveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(resolveIntent);
            return true;
        }


        return false;
    }
}
