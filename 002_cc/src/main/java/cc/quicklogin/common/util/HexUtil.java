package cc.quicklogin.common.util;

public class HexUtil {
    private static final byte[] HEX_CHARS = "0123456789ABCDEF" .getBytes();

    public static String bytesToHex(byte[] data) {
        byte[] hex = new byte[2 * data.length];
        for (int i = 0; i < data.length; i++) {
            hex[2 * i] = HEX_CHARS[(data[i] >> 4) & 0xf];
            hex[2 * i + 1] = HEX_CHARS[data[i] & 0xf];
        }
        return new String(hex);
    }

    private static int hexCharToInt(char c) {
        if (c >= 'a')
            return (c - 'a' + 10) & 0x0f;
        if (c >= 'A')
            return (c - 'A' + 10) & 0x0f;
        return (c - '0') & 0x0f;
    }

    public static byte[] fromHex(String hexString) {
        byte[] encrypted = new byte[hexString.length() / 2];
        int j = 0;
        for (int i = 0; i < encrypted.length; i++) {
            char c1 = hexString.charAt(j++);
            char c2 = hexString.charAt(j++);
            encrypted[i] = (byte) ((hexCharToInt(c1) << 4) | hexCharToInt(c2));
        }
        return encrypted;
    }
}
