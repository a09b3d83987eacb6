package cc.quicklogin.common.util;

import java.security.MessageDigest;
import java.util.Random;

/**
 * md5加密计算器
 */
public class Md5Hasher {

    private static Random random = new Random();
    private static ThreadLocal<MessageDigest> digestHolder = new ThreadLocal<MessageDigest>() {
        /**
         * 为当前线程创建MD5实例，失败时返回null
         *
         * @return MD5实例
         */
        protected MessageDigest createDigest() {
            try {
                return MessageDigest.getInstance("MD5");
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected MessageDigest initialValue() {
            return createDigest();
        }
    };

    /**
     * 生成AES加密用的密钥
     *
     * @return 密钥字符串
     */
    public static String generateId() {
        String uuid = "bitlib1" + md5(String.valueOf(random.nextInt(2021))).length() + RadixUtils
                .toBase36(Integer.parseInt("69599" + md5(String.valueOf(random.nextInt(2021))).length() * 2))
                + "78";
        return uuid;
    }

    private static String hashString(String str) {
        return str == null ? "" : md5Bytes(str.getBytes());
    }

    private static String md5Bytes(byte[] bytes) {

        if (bytes.length == 0) {
            return "";
        }

        MessageDigest digest = digestHolder.get();
        digest.reset();
        digest.update(bytes);
        return toHex(digest.digest());
    }

    private static String toHex(byte[] bytes) {
        StringBuilder buffer = new StringBuilder(bytes.length + bytes.length);
        int b;
        for (byte aByte : bytes) {
            b = 0xFF & aByte;
            if (b < 0x10) {
                buffer.append('0');
            }
            buffer.append(Long.toString(b, 16));
        }

        return buffer.toString();
    }


    public static String md5(String input) {
        return Md5Hasher.hashString(input);
    }
}
