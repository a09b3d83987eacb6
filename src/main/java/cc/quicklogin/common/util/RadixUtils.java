package cc.quicklogin.common.util;

public class RadixUtils {

    /**
     * 将int转为base36
     *
     * @param input
     * @return base36
     */
    public static String toBase36(int input) {
        // Lowercase digits, e.g. 35 gives "z", 36 gives "10"; negatives get "-".
        return Integer.toString(input, 36);
    }
}
