package cc.quicklogin.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import cc.quicklogin.common.util.DeviceInfo;
import cc.quicklogin.common.util.LoginPrefs;
import cc.quicklogin.common.util.Md5Hasher;

import java.util.UUID;

public class DeviceIdProvider {
    public static String getDeviceId(Context context) {
        LoginPrefs loginPrefs = LoginPrefs.getInstance(context);
        String deviceId = loginPrefs.getBitlibDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        } else {
            String imei = validateImei(DeviceInfo.getInstance(context).getDeviceId());
            if (imei != null) {
                deviceId = Md5Hasher.md5(imei) + "1";
                loginPrefs.setBitlibDeviceId(deviceId);
                return deviceId;
            } else {
                String oaid = loginPrefs.getOaid();
                if (!TextUtils.isEmpty(oaid)) {
                    deviceId = Md5Hasher.md5(oaid) + "2";
                    loginPrefs.setBitlibDeviceId(deviceId);
                    return deviceId;
                } else {
                    String androidId = DeviceInfo.getInstance(context).getAndroidId();
                    if (!TextUtils.isEmpty(androidId)) {
                        deviceId = Md5Hasher.md5(androidId) + "3";
                        loginPrefs.setBitlibDeviceId(deviceId);
                        return deviceId;
                    } else {
                        String uuid = UUID.randomUUID().toString();
                        deviceId = Md5Hasher.md5(uuid) + "4";
                        loginPrefs.setBitlibDeviceId(deviceId);
                        return deviceId;
                    }
                }
            }
        }
    }

    public static String validateImei(String imei) {
        if (TextUtils.isEmpty(imei)) {
            return null;
        } else if (imei.length() < 14 || imei.length() > 16 || !TextUtils.isDigitsOnly(imei)) {
            // an IMEI has decimal digits only; a hexadecimal MEID is not one
            return null;
        } else if (imei.length() == 14) {
            String imei15 = computeImeiCheckDigit(imei);
            return imei + imei15;
        } else if (imei.length() == 15) {
            String dateStr14 = imei.substring(0, 14);
            String imei15 = computeImeiCheckDigit(dateStr14);
            String checkMsg = dateStr14 + imei15;
            return imei.equals(checkMsg) ? imei : null;
        } else if (imei.length() == 16) {
            String imei14Left = imei.substring(0, 14);
            String imei15 = computeImeiCheckDigit(imei14Left);
            String checkMsg = imei14Left + imei15;
            String imeiStr15 = imei.substring(0, 15);
            return imeiStr15.equals(checkMsg) ? imei : null;
        } else {
            return null;
        }
    }

    private static String computeImeiCheckDigit(String imei14) {
        if (imei14.length() == 14) {
            char[] chs = imei14.toCharArray();
            int s1 = 0;

            for (int i = 0; i < chs.length; i++) {
                int temp = Integer.parseInt(String.valueOf(chs[i]));
                int s2 = (Integer.parseInt(String.valueOf(chs[++i])) * 2);
                s1 += temp + (s2 < 10 ? s2 : s2 - 9);
            }

            int imei = s1 % 10;
            imei = imei == 0 ? 0 : 10 - imei;
            return imei + "";
        }
        return "";
    }
}
