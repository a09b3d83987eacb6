/*
 * Produces a device identifier that is computed once and then cached in LoginPrefs. getDeviceId
 * returns the cached value if there is one. Otherwise it MD5-hashes the first usable source in
 * order (a valid IMEI, a stored OAID, the Android ID, a random UUID), appends the digit 1 to 4
 * naming that source, and caches the result. validateImei and computeImeiCheckDigit check or
 * complete an IMEI using its Luhn check digit.
 */
package cc.quicklogin.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import cc.quicklogin.common.util.DeviceInfo;
import cc.quicklogin.common.util.LoginPrefs;
import cc.quicklogin.common.util.Md5Hasher;

import java.util.UUID;

public class DeviceIdProvider {
    /**
     * The cache is read first, so once an id is stored it never changes, even if a higher-priority
     * source appears later. The suffix shows where an id came from; for example, an id ending in 3
     * was hashed from the Android ID.
     */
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
                        // The random fallback is cached like the other sources, so it stays fixed
                        // for as long as the stored preference exists.
                        deviceId = Md5Hasher.md5(UUID.randomUUID().toString()) + "4";
                        loginPrefs.setBitlibDeviceId(deviceId);
                        return deviceId;
                    }
                }
            }
        }
    }

    /**
     * Only lengths 14 to 16 are accepted. A 14-digit value gets its check digit appended. A
     * 15-digit value must already end in the correct check digit. A 16-digit value must carry that
     * digit in position 15, and its last digit is not checked.
     */
    public static String validateImei(String imei) {
        if (TextUtils.isEmpty(imei)) {
            return null;
        } else if (imei.length() < 14 || imei.length() > 16 || !TextUtils.isDigitsOnly(imei)) {
            // an IMEI has decimal digits only; a hexadecimal MEID is not one
            return null;
        } else if (imei.length() == 14) {
            return imei + computeImeiCheckDigit(imei);
        } else if (imei.length() == 15) {
            String first14 = imei.substring(0, 14);
            String expected = first14 + computeImeiCheckDigit(first14);
            return imei.equals(expected) ? imei : null;
        } else if (imei.length() == 16) {
            String first14 = imei.substring(0, 14);
            String expected = first14 + computeImeiCheckDigit(first14);
            String first15 = imei.substring(0, 15);
            return first15.equals(expected) ? imei : null;
        } else {
            return null;
        }
    }

    /**
     * Computes a Luhn check digit over exactly 14 digits. Digits at even indexes are added as they
     * are; digits at odd indexes are doubled, with 9 subtracted when the double exceeds 9. The
     * body advances i a second time, so each pass consumes a pair. Example: 49015420323751 sums to
     * 52, 52 % 10 is 2, and the check digit is 8. Any other length returns "".
     */
    private static String computeImeiCheckDigit(String imei14) {
        if (imei14.length() == 14) {
            char[] digits = imei14.toCharArray();
            int sum = 0;

            for (int i = 0; i < digits.length; i++) {
                int digit = Integer.parseInt(String.valueOf(digits[i]));
                int doubled = (Integer.parseInt(String.valueOf(digits[++i])) * 2);
                sum += digit + (doubled < 10 ? doubled : doubled - 9);
            }

            int checkDigit = sum % 10;
            // A remainder of 0 maps to 0 rather than 10, which keeps the result to a single digit.
            checkDigit = checkDigit == 0 ? 0 : 10 - checkDigit;
            return checkDigit + "";
        }
        return "";
    }
}
