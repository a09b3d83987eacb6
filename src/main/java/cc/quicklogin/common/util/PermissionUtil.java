package cc.quicklogin.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.PermissionChecker;

public class PermissionUtil {
    /**
     * 判断应用是否有指定的权限
     *
     * @param perm 待判断的权限
     * @return 是否有权限
     * Below API 23, permissions are granted at install time, so this returns true. On API 23 and
     * above, apps targeting below 23 get their permissions at install too, and only the app op
     * the user may have switched off counts; true if the check throws.
     */
    public static boolean hasPermission(Context context, String perm) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        try {
            if (getTargetSdkVersion(context) >= Build.VERSION_CODES.M) {
                return context.checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED;
            }

            return PermissionChecker.checkSelfPermission(context, perm) == PermissionChecker.PERMISSION_GRANTED;
        } catch (Exception e) {
            Logger.info("请将支持库版本升级到23及以后");
        }

        return true;
    }


    /**
     * 获取应用的targetSdkVersion
     */
    public static int getTargetSdkVersion(Context context) {
        // Stays -1 when the package info cannot be read. hasPermission then checks the app op.
        int target = -1;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).applicationInfo;
            target = appInfo.targetSdkVersion;
        } catch (Exception e) {
            Logger.logDebugException(e);
        }

        return target;
    }
}
