package cc.quicklogin.common.util;

import android.util.Base64;

import java.security.Key;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    public final static byte[] ZERO_IV_TEXT = "0000000000000000" .getBytes();
    public final static byte[] ZERO_BYTES = new byte[16];
    private static final Random random = new Random();

    public static String encryptHex(String content, String key) {
        try {
            byte[] data = content.getBytes("UTF-8");
            byte[] ivtext = key.getBytes();
            Key deskey = new SecretKeySpec(ivtext, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, deskey);
            byte[] encryptData = cipher.doFinal(data);
            return HexUtil.bytesToHex(encryptData);
        } catch (Exception e) {
            Logger.logDebugException(e);
        }
        return "";
    }

    public static String encryptBase64(String content, String key) {
        try {
            byte[] data = content.getBytes("UTF-8");
            byte[] ivtext = key.getBytes();
            Key deskey = new SecretKeySpec(ivtext, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, deskey);
            byte[] encryptData = cipher.doFinal(data);
            return Base64.encodeToString(encryptData, Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.logDebugException(e);
        }
        return "";
    }

    public static String decryptHex(String content, String key) {
        try {
            byte[] data = HexUtil.fromHex(content);
            byte[] ivtext = key.getBytes();
            Key deskey = new SecretKeySpec(ivtext, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, deskey);
            byte[] decryptData = cipher.doFinal(data);
            return new String(decryptData, "UTF-8");
        } catch (Exception e) {
            Logger.logDebugException(e);
        }
        return "";
    }

    /**
     * 解密操作, 返回字符串
     *
     * @param public_key - 公用部分密钥，AES密钥
     * @param iv         - iv向量
     */
    public static String decryptCbc(String content, String public_key, byte[] iv, boolean base64) {
        try {
            byte[] data = null;
            if (base64) {
                data = Base64.decode(content, Base64.NO_WRAP);
            } else {
                data = HexUtil.fromHex(content);
            }

            byte[] ivtext = public_key.getBytes();
            Key deskey = new SecretKeySpec(ivtext, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, deskey, new IvParameterSpec(iv));
            byte[] decryptData = cipher.doFinal(data);
            return new String(decryptData, "UTF-8");
        } catch (Exception e) {
            Logger.logDebugException(e);
        }
        return "";
    }

    /**
     * 加密操作, 返回字符串
     *
     * @param public_key - 公用部分密钥，AES密钥
     * @param iv         - iv向量
     */
    public static String encryptCbc(String content, String public_key, byte[] iv, boolean base64) throws Exception {
        IvParameterSpec zeroIv = new IvParameterSpec(iv);

        byte[] data = content.getBytes("UTF-8");
        byte[] ivtext = public_key.getBytes();
        Key deskey = new SecretKeySpec(ivtext, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, deskey, zeroIv);
        byte[] encryptData = cipher.doFinal(data);
        if (base64) {
            return Base64.encodeToString(encryptData, Base64.NO_WRAP);
        } else {
            return HexUtil.bytesToHex(encryptData);
        }
    }

    public static String randomString() {
        int bitField = 16;
        char[] chars = new char[16];
        for (int i = 0; i < bitField; i++) {
            int n = random.nextInt(2);
            if (n == 0) {
                chars[i] = (char) (48 + Math.random() * 10);
            } else if (n == 1) {
                chars[i] = (char) (97 + Math.random() * 26);
            }
        }

        return new String(chars);
    }
}
