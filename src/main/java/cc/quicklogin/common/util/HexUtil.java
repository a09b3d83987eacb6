/*
 * Converts between byte arrays and hex strings. bytesToHex writes two uppercase digits per byte,
 * and fromHex reads character pairs back into bytes through hexCharToInt.
 */
package cc.quicklogin.common.util;

public class HexUtil {


    private final static byte[] HEX_CHARS = "0123456789ABCDEF".getBytes();

    private static int hexCharToInt(char c) {
        int result;
        if (c >= 'a') {
            result = c - 'a' + 10;
        } else if (c >= 'A') {
            result = c - 'A' + 10;
        } else {
            result = c - '0';
        }
        // Masking to four bits keeps the result within 0..15, so 'f' and 'F' both give 15 and '7'
        // gives 7. A non-hex character yields some value rather than an error.
        return result & 0xf;
    }

    public static String bytesToHex(byte[] bytes) {
        byte[] result = new byte[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The 0xF mask after the signed shift removes sign extension. For byte 0xAB (-85), -85
            // >> 4 is -6, and -6 & 0xF is 10, giving 'A'.
            result[i * 2] = HEX_CHARS[bytes[i] >> 4 & 0xF];
            result[i * 2 + 1] = HEX_CHARS[bytes[i] & 0xF];
        }
        return new String(result);
    }

    public static byte[] fromHex(String hex) {
        // An odd-length string loses its last character, and an empty string gives an empty array.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0, p = 0; i < bytes.length; i++) {
            char high = hex.charAt(p++);
            char low = hex.charAt(p++);
            bytes[i] = (byte) (hexCharToInt(high) << 4 | hexCharToInt(low));
        }
        return bytes;
    }
}
