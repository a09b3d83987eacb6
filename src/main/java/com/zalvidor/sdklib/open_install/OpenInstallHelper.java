/*
 * Eager singleton that looks up the SDK class by name and invokes its static preInit method with a
 * context.
 */
package com.zalvidor.sdklib.open_install;

import android.content.Context;

import com.bellebex.commonlib.utils.LogUtil;

/**
 * 通过反射预初始化 OpenInstall，渠道包未带 SDK 时不影响启动
 */
public class OpenInstallHelper {
    private static final OpenInstallHelper INSTANCE = new OpenInstallHelper();

    public static OpenInstallHelper getInstance() {
        return INSTANCE;
    }

    private OpenInstallHelper() {
    }

    public void preInitByReflection(Context context) {
        try {
            Class<?> clazz = Class.forName("com.fm.openinstall.OpenInstall");
            clazz.getMethod("preInit", Context.class).invoke(null, context);
        } catch (Exception e) {
            LogUtil.printExceptionInfo(e);
        }
    }
}
