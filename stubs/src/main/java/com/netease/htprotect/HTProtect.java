// Stand-in for NetEase Yidun's anti-cheat SDK com.netease.htprotect.HTProtect: plain, no server, no checks.
// A registered receiver gets a heartbeat (ret 2, a plain token) at once and then every 30 s, on the main
// thread; htpIoctl answers "<request>:None" (no emulator, no root).
package com.netease.htprotect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class HTProtect {
    private static Handler handler;
    private static NetHeartBeat.InfoReceiver receiver;
    private static int beats;

    private static final Runnable BEAT = new Runnable() {
        @Override
        public void run() {
            receiver.onReceive(2, "htp-heartbeat-" + (++beats));
            handler.postDelayed(this, 30000);
        }
    };

    public static void init(Context context, String appId) {
    }

    public static void registInfoReceiver(NetHeartBeat.InfoReceiver infoReceiver) {
        if (handler != null) {
            handler.removeCallbacks(BEAT);
        }
        receiver = infoReceiver;
        handler = new Handler(Looper.getMainLooper());
        handler.post(BEAT);
    }

    public static void setRoleInfo(Context context, String roleId, String roleName, String roleAccount, String roleServer, String roleInfo) {
    }

    public static void ImpIoctl(Context context) {
    }

    public static String htpIoctl(Context context, int request, String arg) {
        return request + ":None";
    }
}
