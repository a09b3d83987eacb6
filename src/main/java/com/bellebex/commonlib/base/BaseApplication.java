/*
 * Application base that tells whether the code runs in the main process and reads string meta-data
 * from the manifest.
 */
package com.bellebex.commonlib.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.bellebex.commonlib.utils.LogUtil;

/**
 * 应用基类：进程判断与 meta-data 读取
 */
public class BaseApplication extends Application {

    /**
     * 当前进程名与包名相同即为主进程
     */
    public boolean isMainProcess() {
        return getPackageName().equals(getCurrentProcessName());
    }

    private String getCurrentProcessName() {
        // API 28 and up give the process name directly; older versions search the running
        // processes for this pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return info.processName;
            }
        }
        // Null when no entry matches, which makes isMainProcess return false.
        return null;
    }

    /**
     * 读取 AndroidManifest 中 application 的 meta-data
     */
    public String getAppMetaDataString(String key, String defValue) {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // Returns defValue when the key is absent; with no meta-data block or on a lookup
                // error the method also falls through to defValue.
                return info.metaData.getString(key, defValue);
            }
        } catch (Exception e) {
            LogUtil.printExceptionInfo(e);
        }
        return defValue;
    }
}
