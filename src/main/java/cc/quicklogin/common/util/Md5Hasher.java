package cc.quicklogin.common.util;

import java.security.MessageDigest;
import java.util.Random;

/**
 * md5加密计算器
 */
public class Md5Hasher {

    private static Random random = new Random();

    /**
     * One MessageDigest per thread, because instances are not safe to share between threads.
     */
    private static ThreadLocal<MessageDigest> digestHolder = new ThreadLocal<MessageDigest>() {
        @Override
        protected MessageDigest initialValue() {
            return createDigest();
        }
    };

    /**
     * 生成AES加密用的密钥
     *
     * @return 密钥字符串
     * The random numbers do not affect the result. An MD5 hex string is always 32 characters, so
     * s1 is always "bitlib132", num is always 6959964, and s3 is "78". The returned id is
     * therefore constant, and BasePrefs relies on that to decrypt stored values.
     */
    public static String generateId() {
        String firstVal = md5(String.valueOf(random.nextInt(2021)));
        int len = firstVal.length();
        String s1 = "bitlib" + 1 + len;

        String secondVal = md5(String.valueOf(random.nextInt(2021)));
        int num = Integer.parseInt("69599" + secondVal.length() * 2);
        String s2 = RadixUtils.toBase36(num);

        String s3 = "" + 78;

        return s1 + s2 + s3;
    }

    public static String md5(String val) {
        return hashString(val);
    }

    /**
     * 为当前线程创建MD5实例，失败时返回null
     *
     * @return MD5实例
     */
    private static MessageDigest createDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            return null;
        }
    }

    private static String md5Bytes(byte[] bytes) {
        // Empty input gives "" instead of the MD5 of nothing.
        if (bytes.length == 0) {
            return "";
        }
        MessageDigest messageDigest = digestHolder.get();
        messageDigest.reset();
        messageDigest.update(bytes);
        return toHex(messageDigest.digest());
    }

    private static String hashString(String s) {
        if (s == null) {
            return "";
        }
        // Uses the default charset, so non-ASCII keys may hash differently on different platforms.
        return md5Bytes(s.getBytes());
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length + bytes.length);
        for (byte b : bytes) {
            int v = b & 0xFF;
            // Pads values below 16 with a leading zero, so each byte always gives two lowercase
            // hex digits.
            if (v < 16) {
                builder.append("0");
            }
            builder.append(Long.toString(v, 16));
        }
        return builder.toString();
    }
}
