/*
 * Finds a cellular network that has internet capability through ConnectivityManager, for requests
 * that must not use the default route. requestNetwork first reuses the cached network, but only
 * while it is not marked unavailable and still reports cellular transport. Otherwise it
 * unregisters the earlier system callback and registers a new one, whose onAvailable caches the
 * network and passes it to the caller. The cached network and the unavailable flag are shared by
 * all callers of the one instance, and the system callbacks update them. releaseNetwork
 * unregisters the callback and clears the cache.
 */
package cc.quicklogin.common.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import cc.quicklogin.common.exception.ExecutorFactory;
import cc.quicklogin.common.exception.WebErrors;
import cc.quicklogin.common.util.Logger;

public class NetworkRequester {

    private static volatile NetworkRequester instance = null;
    private Context context;
    private Network network;
    /**
     * Starts as true, so the first call always registers a new network request, even before any
     * network has been seen.
     */
    private boolean unavailable = true;
    private ConnectivityManager.NetworkCallback networkCallback;

    private ConnectivityManager connectivityManager;

    private NetworkRequester(Context context) {
        this.context = context;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static NetworkRequester getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkRequester.class) {
                if (instance == null) {
                    instance = new NetworkRequester(context);
                }
            }
        }
        return instance;
    }

    public void requestNetwork(final MobileNetworkCallback callback) {
        if (callback == null) {
            throw WebErrors.ERROR_CODE_10010.setMsg("mobileCallback不可为空");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Reuse also needs fresh capabilities. Null capabilities, or a network that is no
            // longer cellular, fall through to a new request.
            if (network != null && !unavailable) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    callback.onAvailable(network);
                    return;
                }
            }

            // Keeps at most one registered callback. If unregistering throws, the reference is
            // dropped anyway before a new callback is created.
            if (networkCallback != null) {
                try {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                } catch (Throwable t) {
                    networkCallback = null;
                }
            }

            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);

            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(final Network network) {
                    super.onAvailable(network);
                    Logger.debug("mNetworkCallback onAvailable 当前线程：" + Thread.currentThread().getId());
                    // This runs on a system callback thread, so that thread gets the same
                    // uncaught-exception handler as the executors.
                    Thread.currentThread().setUncaughtExceptionHandler(ExecutorFactory.getUncaughtHandler());
                    NetworkRequester.this.network = network;
                    unavailable = false;
                    callback.onAvailable(network);
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    Thread.currentThread().setUncaughtExceptionHandler(ExecutorFactory.getUncaughtHandler());
                    // The request found no network. The flag is cleared and the caller's onLost is
                    // called, while onLost(Network) below only sets the flag.
                    unavailable = true;
                    callback.onLost();
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    unavailable = true;
                }
            };

            // From Android O on, the request times out after 1000 ms and then onUnavailable fires.
            // On older versions there is no timeout, so the caller's own wait is the only limit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                connectivityManager.requestNetwork(builder.build(), networkCallback, 1000);
            } else {
                connectivityManager.requestNetwork(builder.build(), networkCallback);
            }
        } else {
            // Cellular network requests need Lollipop or later. Below that, every call throws
            // ERROR_CODE_10010.
            throw WebErrors.ERROR_CODE_10010.setMsg("当前系统版本不支持");
        }
    }

    /**
     * Unregister errors are swallowed. The finally block still clears network and networkCallback,
     * so the next requestNetwork registers afresh.
     */
    public void releaseNetwork() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (connectivityManager != null && networkCallback != null) {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                }
            }
        } catch (Throwable t) {
        } finally {
            network = null;
            networkCallback = null;
        }
    }
}
