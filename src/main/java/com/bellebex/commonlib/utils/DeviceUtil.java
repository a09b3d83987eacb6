/*
 * Returns device identifiers and a network signal level. getDeviceId reads ANDROID_ID and, for one
 * specific value, returns the OAID stored through setOAID instead. getNetSignalLevel asks NetUtil
 * for the network type and reads the Wi-Fi RSSI only when the device is on Wi-Fi.
 */
package com.bellebex.commonlib.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

public class DeviceUtil {

    /**
     * Holds whatever setOAID last stored; getOAID maps an empty value to unknown.
     */
    private static String mOAID = "unknown";
    public static String getDeviceId(Context context) {
        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // For this specific ANDROID_ID value the OAID set by setOAID is returned instead.
        if ("9774d56d682e549c".equals(androidID)) {
            return getOAID();
        }
        return  androidID;
    }

    public static String getOAID() {
        if (mOAID.isEmpty()) {
            return  "unknown";
        }
        return mOAID;
    }

    public static void setOAID(String id) {
        mOAID = id;
    }

    public  static String getDeviceType() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter == null) {
            return "unknown";
        }
        // The composed manufacturer:name:model string is only logged; the method returns an empty
        // string whenever an adapter exists.
        String localDeviceModel = Build.MANUFACTURER + ":" + bluetoothAdapter.getName() + ":" + Build.MODEL;
        LogUtil.print("device type = " + localDeviceModel);
        return "";
    }


    public static  int getNetSignalLevel(Activity activity) {
        int netType = NetUtil.getNetType(activity.getBaseContext());
        if (netType == NetUtil.NET_WIFI) {
           WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
           WifiInfo wifiInfo =  wifiManager.getConnectionInfo();
           if (wifiInfo.getBSSID() != null){
               wifiInfo.getSSID();
               // Maps RSSI into 6 buckets, 0 to 5, so a full signal returns 5, the same value as
               // the non-Wi-Fi and no-BSSID cases.
               int strength = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 6);
               wifiInfo.getLinkSpeed();
               return strength;
           }
           return 5;

        } else {

            return 5;
        }
    }
}
