/*
 * Builds a trace ID. With both inputs, it prefixes the token with the base-36 form of the masked
 * mobile's visible digits, adding "F" when that form is four characters. Otherwise it returns an
 * uppercased MD5 of a random UUID plus "F".
 */
package cc.quicklogin.sdk.core;

import java.util.UUID;

import cc.quicklogin.common.util.Md5Hasher;
import cc.quicklogin.common.util.RadixUtils;

public class IdGenerator {

    public static String generateTraceId(String phoneNumberToken, String maskedMobile) {
        if (null == phoneNumberToken || null == maskedMobile) {
            return Md5Hasher.md5(UUID.randomUUID().toString()).toUpperCase() + "F";
        }
        String mobileDigits = maskedMobile.replace("****", "");
        // Throws NumberFormatException if the remaining digits are not a decimal int.
        int num = Integer.parseInt(mobileDigits);
        String radix = RadixUtils.toBase36(num);
        if (radix.length() == 4) {
            radix += "F";
        }
        return (radix + phoneNumberToken);
    }
}
