/*
 * Wraps javax.crypto AES into helpers that take and return strings. It offers ECB encryption to
 * uppercase hex or Base64, ECB decryption from hex, and CBC encryption and decryption with an IV
 * passed in by the caller and a choice of Base64 or hex. The key is the raw byte form of the key
 * string, so its byte length must be a valid AES key size (16, 24 or 32). Plain text is encoded as
 * UTF-8, and ciphertext is converted through HexUtil or Android Base64. Every method except
 * encryptCbc catches all exceptions, logs them through Logger.logDebugException and returns an
 * empty string.
 */
package cc.quicklogin.common.util;

import android.util.Base64;

import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {


    /**
     * A 16-byte IV made of the ASCII character '0', exactly one AES block long, so it fits the iv
     * argument of the CBC methods.
     */
    public static final byte[] ZERO_IV_TEXT = "0000000000000000".getBytes();
    /**
     * Sixteen zero bytes, also one AES block long.
     */
    public static final byte[] ZERO_BYTES = new byte[16];



    private final static Random random = new Random();
    /**
     * Builds a 16-character string in which each position is, with even odds, a digit '0'-'9' (48
     * plus 0..9) or a lowercase letter 'a'-'z' (97 plus 0..25). The char cast truncates the
     * Math.random() product, so 0.37*26+97 = 106.62 becomes 'j'.
     */
    public static String randomString() {
        char[] buf = new char[16];
        for (int i = 0; i < buf.length; i++) {
            // nextInt(2) yields only 0 or 1, so the default branch is never reached.
            int type = random.nextInt(2);
            switch (type) {
                case 0:
                    buf[i] = (char) (Math.random() * 10 + 48);
                    break;
                case 1:
                    buf[i] = (char) (Math.random() * 26 + 97);
                    break;
                default:
            }
        }
        return new String(buf);
    }

    /**
     * AES的ECB模式加密，结果转16进制字符串
     *
     * @param plainText 待加密内容
     * @param keyString 秘钥
     * @return 转16进制以后的加密结果
     */
    public static String encryptHex(String plainText, String keyString) {
        try {
            byte[] dataBytes = plainText.getBytes("UTF-8");
            // getBytes() uses the platform default charset. A key whose byte length is not 16, 24
            // or 32 makes init throw, and the method then returns "".
            byte[] keyBytes = keyString.getBytes();
            SecretKey key = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS5 padding always adds 1 to 16 bytes, so a successful result is never empty and
            // "" signals failure. A 5-byte input gives 16 bytes (32 hex characters), and a 16-byte
            // input gives 32 bytes.
            byte[] results = cipher.doFinal(dataBytes);
            return HexUtil.bytesToHex(results);
        } catch (Exception e) {
            Logger.logDebugException(e);
            return "";
        }
    }

    /**
     * 解密操作, 返回字符串
     *
     * @param keyString - 公用部分密钥，AES密钥
     * @param iv         - iv向量
     * iv must be exactly 16 bytes for AES/CBC, or init throws and "" is returned. useBase64 must
     * match the encoding chosen in encryptCbc.
     */
    public static String decryptCbc(String content, String keyString, byte[] iv, boolean useBase64) {
        try {
            // Malformed Base64, a wrong key or bad padding all end in the catch and yield "". That
            // is the same value returned when the decrypted plaintext really is empty.
            byte[] data = useBase64 ? Base64.decode(content, Base64.NO_WRAP) :
                    HexUtil.fromHex(content);

            byte[] keyBytes = keyString.getBytes();
            SecretKey key = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] decrypted = cipher.doFinal(data);
            return new String(decrypted, "UTF-8");
        } catch (Exception e) {
            Logger.logDebugException(e);
            return "";
        }
    }

    public static String encryptBase64(String plainText, String keyString) {
        try {
            byte[] dataBytes = plainText.getBytes("UTF-8");
            byte[] keyBytes = keyString.getBytes();
            SecretKey key = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] results = cipher.doFinal(dataBytes);
            // NO_WRAP keeps the Base64 output on one line with no trailing newline.
            return Base64.encodeToString(results, Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.logDebugException(e);
            return "";
        }
    }

    /**
     * 加密操作, 返回字符串
     *
     * @param keyString - 公用部分密钥，AES密钥
     * @param iv         - iv向量
     * Unlike the other methods, this one lets exceptions reach the caller. It returns Base64
     * without line breaks, or uppercase hex.
     */
    public static String encryptCbc(String plainText, String keyString, byte[] iv, boolean useBase64) throws Exception {
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        byte[] dataBytes = plainText.getBytes("UTF-8");

        byte[] keyBytes = keyString.getBytes();
        SecretKey key = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
        byte[] results = cipher.doFinal(dataBytes);
        return useBase64 ? Base64.encodeToString(results, Base64.NO_WRAP)
                : HexUtil.bytesToHex(results);

    }

    /**
     * Reverses encryptHex, so the same key string must be supplied. The hex may be in either case
     * because HexUtil.fromHex reads both.
     */
    public static String decryptHex(String content, String keyString) {
        try {
            byte[] data = HexUtil.fromHex(content);
            byte[] keyBytes = keyString.getBytes();
            SecretKey key = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] decrypted = cipher.doFinal(data);
            return new String(decrypted, "UTF-8");
        } catch (Exception e) {
            Logger.logDebugException(e);
            return "";
        }
    }
}
