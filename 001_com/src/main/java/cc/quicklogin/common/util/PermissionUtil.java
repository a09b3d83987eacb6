package cc.quicklogin.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtil {

    public static int getTargetSdkVersion(Context context) {
        // Stays -1 when the package info cannot be read. hasPermission then returns false.
        int targetSdkVersion = -1;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (Exception e) {
            Logger.logDebugException(e);
        }
        return targetSdkVersion;
    }

    /**
     * Below API 23, permissions are granted at install time, so this returns true. On API 23 and
     * above it returns false for apps targeting below 23, and true if the check throws.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                if (getTargetSdkVersion(context) < 23) {
                    return false;
                }
                return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            } catch (Exception e) {
                Logger.info("请将支持库版本升级到23及以后");
            }
        }
        return true;
    }

}
