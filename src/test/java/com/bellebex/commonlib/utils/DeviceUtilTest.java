/*
 * Tests how DeviceUtil picks a device id, a device type and a network signal level under
 * Robolectric's shadows. The OAID and the shadow Wi-Fi signal percentage are static, so the @After
 * method puts both back after every test. The signal test switches the active network and the
 * Wi-Fi connection info to show which inputs change the level.
 */
package com.bellebex.commonlib.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceUtilTest {

    /**
     * Both values are process-wide statics. Without this reset, one test's OAID or signal share
     * would leak into the next test.
     */
    @After
    public void restoreStatics() {
        DeviceUtil.setOAID("unknown");
        ShadowWifiManager.setSignalLevelInPercent(1f);
    }

    @Test
    public void deviceIdIsAndroidIdUnlessItIsTheSharedBuggyOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // ANDROID_ID is written through the shadowed secure settings. A normal value is returned
        // as the device id even when an OAID is set.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "1a2b3c4d5e6f7081");
        DeviceUtil.setOAID("oaid-1");
        assertEquals("1a2b3c4d5e6f7081", DeviceUtil.getDeviceId(activity));

        // With this particular ANDROID_ID value, getDeviceId ignores it and returns the OAID
        // instead.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("oaid-1", DeviceUtil.getDeviceId(activity));
        DeviceUtil.setOAID("");
        // When the fallback OAID is empty, the id becomes "unknown".
        assertEquals("unknown", DeviceUtil.getDeviceId(activity));
    }

    @Test
    public void deviceTypeIsEmptyWithBluetoothAndUnknownWithout() {
        // Robolectric's default Bluetooth adapter gives an empty type; once Bluetooth is reported
        // unsupported, the type is "unknown".
        assertEquals("", DeviceUtil.getDeviceType());
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals("unknown", DeviceUtil.getDeviceType());
    }

    @Test
    public void signalLevelComesFromWifiRssiOtherwiseFull() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // Robolectric's level is a fixed share of the levels asked for: 20% of 0..5
        ShadowWifiManager.setSignalLevelInPercent(0.2f);
        // On Wi-Fi with a BSSID set, the level comes from the shadow: 20% of the 0..5 range gives
        // 1.
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setBssid("02:00:00:00:00:01").setRssi(-90).build());
        assertEquals(1, DeviceUtil.getNetSignalLevel(activity));

        // The same RSSI without a BSSID yields the full level 5, so the BSSID decides whether the
        // RSSI is used.
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setRssi(-90).build());
        assertEquals(5, DeviceUtil.getNetSignalLevel(activity));

        // On a mobile network the Wi-Fi info is ignored, and the level stays at 5 even with a
        // BSSID present.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setBssid("02:00:00:00:00:01").setRssi(-90).build());
        assertEquals(5, DeviceUtil.getNetSignalLevel(activity));
    }
}
