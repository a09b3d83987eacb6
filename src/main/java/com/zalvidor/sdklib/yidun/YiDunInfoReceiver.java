/*
 * Receives heartbeat callbacks from HTProtect. Every callback first refreshes the emulator and
 * root strings on a ten-call cycle. When ret is 2, it builds a JSON payload with the heartbeat
 * string and the Base64 of the device JSON, RC4-encrypted with that heartbeat string as the key.
 * The payload is stored in the static receiverInfo under lockObj.
 */
package com.zalvidor.sdklib.yidun;

import android.content.Context;
import android.util.Base64;

import com.netease.htprotect.HTProtect;
import com.netease.htprotect.NetHeartBeat;
import com.bellebex.commonlib.event.MainEvent;
import com.bellebex.commonlib.utils.LogUtil;
import com.bellebex.commonlib.utils.RC4;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class YiDunInfoReceiver implements NetHeartBeat.InfoReceiver {

    /**
     * Latest payload. It stays null until the first callback with ret 2.
     */
    public static String receiverInfo;
    private int receivedCount;
    private final Context context;
    /**
     * Readers of receiverInfo need to synchronize on this same object to see a fully assigned
     * value.
     */
    public static final Object lockObj = new Object();
    private String emulatorName;
    private String rootState;

    public YiDunInfoReceiver(Context context) {
        LogUtil.print("init YiDunInfoReceiver");
        this.context = context.getApplicationContext();
    }

    @Override
    public void onReceive(int ret, String info) {
        LogUtil.print("onReceive YiDunInfoReceiver");
        refreshDeviceInfo();
        // Any other ret value only refreshes device info and leaves receiverInfo unchanged.
        if (ret == 2) {
            LogUtil.print("yidun encrypt info: " + info);
            synchronized (lockObj) {
                JSONObject payload = new JSONObject();
                try {
                    payload.put("heart", info);
                    JSONObject deviceInfo = new JSONObject();
                    deviceInfo.put("emulator", emulatorName);
                    deviceInfo.put("root", rootState);
                    // The heartbeat string is the RC4 key, and the device JSON bytes use the
                    // platform default charset.
                    byte[] encryptArr = RC4.RC4Base(deviceInfo.toString().getBytes(), info);
                    payload.put("json", Base64.encodeToString(encryptArr, Base64.DEFAULT));
                } catch (Exception ignored) {
                }
                // If a put throws, the payload that has been filled so far is still stored.
                receiverInfo = payload.toString();
                LogUtil.print("receiverInfo:" + receiverInfo);
            }
        }
    }

    // 每 10 次回调刷新一次模拟器与 root 信息
    private void refreshDeviceInfo() {
        // The counter starts at 0, so the first callback refreshes. After that, the counter
        // reaches 10 and resets, so callbacks 1, 11, 21 and so on query HTProtect.
        if (receivedCount % 10 == 0) {
            receivedCount = 0;
            emulatorName = HTProtect.htpIoctl(context, 1, "");
            // Keeps the text after the first colon. When there is no colon, indexOf gives -1 and
            // the whole string is kept.
            emulatorName = emulatorName.substring(emulatorName.indexOf(':') + 1);
            rootState = HTProtect.htpIoctl(context, 2, "");
            rootState = rootState.substring(rootState.indexOf(':') + 1);

            MainEvent event = new MainEvent();
            event.setType(1);
            // The emulator flag is true unless the value is exactly "None". The type-1 event goes
            // to the default EventBus.
            event.setEmulator(!emulatorName.equals("None"));
            EventBus.getDefault().post(event);

            LogUtil.print("yidun emulatorName: " + emulatorName);
            LogUtil.print("yidun rootState: " + rootState);
        }
        receivedCount++;
    }
}
