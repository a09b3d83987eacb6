// Stand-in for the OpenInstall attribution SDK: the calls OpenInstallDelegate/OpenInstallHelper
// make, plain, no server; installs carry no channel or data, reports are only logged.
package com.fm.openinstall;

import android.content.Context;
import android.util.Log;

import com.fm.openinstall.listener.AppInstallListener;
import com.fm.openinstall.model.AppData;

public class OpenInstall {
    public static void preInit(Context context) {
        Log.d("openinstall", "preInit");
    }

    public static void init(Context context, String appKey) {
        Log.d("openinstall", "init " + appKey);
    }

    public static void reportRegister() {
        Log.d("openinstall", "reportRegister");
    }

    public static void reportEffectPoint(String pointId, long pointValue) {
        Log.d("openinstall", "reportEffectPoint " + pointId + " " + pointValue);
    }

    public static void getInstall(AppInstallListener listener) {
        listener.onInstallFinish(new AppData("", ""));
    }
}
