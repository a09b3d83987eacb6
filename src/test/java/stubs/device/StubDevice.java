// Stand-in for the phone's radio under Robolectric: a ready SIM of one carrier, mobile data on,
// and a cellular network that the app's ConnectivityManager.requestNetwork callbacks receive, the
// way Android's connectivity thread hands it out. Its Network opens connections with the JVM
// (JvmNetwork), which reach the stand-in login server (stubs.server.LoginServer).
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

import stubs.server.LoginServer;

public final class StubDevice {
    private static Thread radio;

    private StubDevice() {
    }

    /** A China Mobile SIM ("46000") with data on. */
    public static JvmNetwork cellular(Context context) {
        return cellular(context, "46000");
    }

    /**
     * Puts a ready SIM of the carrier {@code mccMnc} ("46000" CM, "46001" CU, "46011" CT) in the
     * device, turns mobile data on, makes a cellular network the active one and answers every
     * network request with it; the stand-in server is told that this line is the subscriber's.
     */
    public static synchronized JvmNetwork cellular(Context context, String mccMnc) {
        Application app = (Application) context.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.INTERNET);
        String operator = operatorOf(mccMnc);
        String mobile = ("CM".equals(operator) ? "138" : "CU".equals(operator) ? "186" : "189") + "0013" + mccMnc.substring(1);
        ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
        tm.setSimState(TelephonyManager.SIM_STATE_READY);
        tm.setSimOperator(mccMnc);
        tm.setNetworkOperator(mccMnc);
        tm.setLine1Number(mobile);
        tm.setDataEnabled(true);
        LoginServer.line(operator, mobile);

        final JvmNetwork network = new JvmNetwork(ConnectivityManager.TYPE_MOBILE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        final ShadowConnectivityManager cm = shadowOf(app.getSystemService(ConnectivityManager.class));
        cm.addNetwork(network, info);
        cm.setNetworkCapabilities(network, caps);
        cm.setActiveNetworkInfo(info);
        cm.setDefaultNetworkActive(true);

        off();
        radio = new Thread(new Runnable() {
            @Override
            public void run() {
                Set<ConnectivityManager.NetworkCallback> served =
                        Collections.newSetFromMap(new WeakHashMap<ConnectivityManager.NetworkCallback, Boolean>());
                while (!Thread.currentThread().isInterrupted()) {
                    for (ConnectivityManager.NetworkCallback callback : cm.getNetworkCallbacks()) {
                        // Each callback gets onAvailable once and nothing after it: no
                        // onCapabilitiesChanged, onLinkPropertiesChanged or onLost, all of which
                        // Android also delivers.
                        if (served.add(callback)) {
                            try {
                                callback.onAvailable(network);
                            } catch (Throwable t) {
                                // As on the connectivity thread: to the handler the callback installed.
                                Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                            }
                        }
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "connectivity");
        radio.setDaemon(true);
        radio.start();
        return network;
    }

    /** Stops handing out the cellular network (requests then wait and time out). */
    public static synchronized void off() {
        if (radio != null) {
            radio.interrupt();
            radio = null;
        }
    }

    static String operatorOf(String mccMnc) {
        switch (mccMnc) {
            case "46001": case "46006": case "46009":
                return "CU";
            case "46003": case "46005": case "46011":
                return "CT";
            default:
                return "CM";
        }
    }
}
