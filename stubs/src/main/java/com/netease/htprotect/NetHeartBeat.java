// Stand-in for NetEase Yidun's com.netease.htprotect.NetHeartBeat: the receiver type for heartbeats.
package com.netease.htprotect;

public class NetHeartBeat {
    public interface InfoReceiver {
        void onReceive(int ret, String info);
    }
}
