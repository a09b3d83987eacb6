/*
 * Reports whether the device has a usable network by asking ConnectivityManager, returning false
 * without ACCESS_NETWORK_STATE, without a manager, or on any exception. Before Android 6 it uses
 * the active NetworkInfo's connected flag; from Android 6 it looks at the active network's
 * transport types.
 */
package cc.quicklogin.common.util;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * 检测现在的网络状态
 */
public class NetworkChecker {

    /**
     * 判断是否有网络
     *
     * @return 是否有可用网络
     */
    public static boolean isNetworkAvailable(Context context) {
        if (!PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            return false;
        }
        boolean result = false;
        try {
            final ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                result = false;
            } else {
                // getActiveNetwork appears in Android 6, so earlier versions take the NetworkInfo
                // path.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    final NetworkInfo current = cm.getActiveNetworkInfo();
                    result = current != null && current.isConnected();
                } else {
                    Network activeNetwork = cm.getActiveNetwork();
                    if (activeNetwork != null) {
                        NetworkCapabilities capabilities = cm.getNetworkCapabilities(activeNetwork);
                        if (capabilities == null) {
                            result = false;
                        } else {
                            // Only the transport type is checked, not whether internet access
                            // works, so a Wi-Fi network without internet still counts; a network
                            // with none of these four transports gives false.
                            result = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
                        }
                    } else {
                        result = false;
                    }
                }
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }
}
