/*
 * Singleton wrapper around HTProtect. init creates the one instance with double-checked locking,
 * initializes the SDK with the app id, and registers a YiDunInfoReceiver. getInstance throws until
 * init has created the instance. The application context is kept for every later SDK call.
 */
package com.zalvidor.sdklib.yidun;

import android.content.Context;

import com.netease.htprotect.HTProtect;
import com.bellebex.commonlib.utils.LogUtil;

public class YiDunDelegate {
    private static YiDunDelegate INSTANCE;
    private final Context context;

    public static YiDunDelegate getInstance() {
        if (INSTANCE != null) {
            return INSTANCE;
        }
        // Reached when init has not run yet.
        throw new IllegalArgumentException("please call init method first");
    }

    /**
     * Only the first call creates the instance and fixes its context. Every call still re-runs
     * HTProtect.init and registers another receiver.
     */
    public static void init(Context context, String yiDunAppId) {
        if (INSTANCE == null) {
            synchronized (YiDunDelegate.class) {
                if (INSTANCE == null) {
                    INSTANCE = new YiDunDelegate(context);
                }
            }
        }
        HTProtect.init(context.getApplicationContext(), yiDunAppId);
        YiDunDelegate.getInstance().registerInfoReceiver();
    }

    private YiDunDelegate(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setRoleInfo(String roleId, String roleName, String roleAccount, String roleServer, String roleInfo) {
        LogUtil.print("setYidunRoleInfo roleId:" + roleId + " roleName:" + roleName + " roleAccount:" + roleAccount + " roleServer:" + roleServer + " gameJson:" + roleInfo);
        checkContext();
        HTProtect.setRoleInfo(context, roleId, roleName, roleAccount, roleServer, roleInfo);
    }

    /**
     * gamePlayId and sceneId are only logged. ImpIoctl receives just the context.
     */
    public void setHTPImpIoctl(int gamePlayId, int sceneId) {
        LogUtil.print("setHTPImpIoctl gamePlayId:" + gamePlayId + " sceneId:" + sceneId);
        HTProtect.ImpIoctl(context);
    }

    public void registerInfoReceiver() {
        checkContext();
        HTProtect.registInfoReceiver(new YiDunInfoReceiver(context));
    }

    /**
     * The constructor stores getApplicationContext(), so this guard fires only if that call
     * returned null.
     */
    private void checkContext() {
        if (context == null) {
            throw new IllegalArgumentException("context is null!!!!!!");
        }
    }
}
