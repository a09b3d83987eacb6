package cc.quicklogin.common.http;

import android.net.Network;

/**
 * 移动数据网络回调
 * Receives the cellular network found by NetworkRequester; onLost is left empty by the dispatcher.
 */
public interface MobileNetworkCallback {

    /**
     * Called with a cellular network that is ready for use.
     */
    void onAvailable(Network network);

    /**
     * Called when no cellular network could be obtained in time.
     */
    void onLost();
}
