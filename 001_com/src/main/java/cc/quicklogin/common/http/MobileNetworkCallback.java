package cc.quicklogin.common.http;

import android.net.Network;

/**
 * Receives the cellular network found by NetworkRequester; onLost is left empty by the dispatcher.
 */
public interface MobileNetworkCallback {

    void onAvailable(Network network);

    void onLost();
}
