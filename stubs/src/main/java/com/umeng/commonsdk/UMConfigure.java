// Stand-in for Umeng's common SDK configuration (UMConfigure): the calls UmengDelegate makes,
// plain, no server; each call is only logged.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void setProcessEvent(boolean enable) {
        Log.d("umeng", "setProcessEvent " + enable);
    }

    public static void preInit(Context context, String appKey, String channel) {
        Log.d("umeng", "preInit " + appKey + " " + channel);
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.d("umeng", "init " + appKey + " " + channel);
    }
}
