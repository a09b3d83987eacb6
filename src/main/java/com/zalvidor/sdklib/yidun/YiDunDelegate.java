package com.zalvidor.sdklib.yidun;

import android.content.Context;

import com.netease.htprotect.HTProtect;
import com.bellebex.commonlib.utils.LogUtil;

public class YiDunDelegate {
    private static YiDunDelegate INSTANCE;
    private final Context context;

    public static YiDunDelegate newInstance() {
        if (INSTANCE != null) {
            return INSTANCE;
        }
        throw new IllegalArgumentException("please call init method first");
    }

    public static void init(Context context, String yiDunAppId) {
        if (INSTANCE == null) {
            synchronized (YiDunDelegate.class) {
                if (INSTANCE == null) {
                    INSTANCE = new YiDunDelegate(context);
                }
            }
        }
        HTProtect.init(context.getApplicationContext(), yiDunAppId);
        YiDunDelegate.newInstance().registerInfoReceiver();
    }

    private YiDunDelegate(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setRoleInfo(String parRoleID, String parRoleName, String parRoleAccount, String parRoleServer, String parRoleInfo) {
        LogUtil.print("setYidunRoleInfo roleId:" + parRoleID + " roleName:" + parRoleName + " roleAccount:" + parRoleAccount + " roleServer:" + parRoleServer + " gameJson:" + parRoleInfo);
        checkContext();
        HTProtect.setRoleInfo(context, parRoleID, parRoleName, parRoleAccount, parRoleServer, parRoleInfo);
    }

    public void setHTPImpIoctl(int parGamePlayID, int parSceneID) {
        LogUtil.print("setHTPImpIoctl gamePlayId:" + parGamePlayID + " sceneId:" + parSceneID);
        HTProtect.ImpIoctl(context);
    }

    public void registerInfoReceiver() {
        checkContext();
        HTProtect.registInfoReceiver(new YiDunInfoReceiver(context));
    }

    private void checkContext() {
        if (context == null) {
            throw new IllegalArgumentException("context is null!!!!!!");
        }
    }
}
