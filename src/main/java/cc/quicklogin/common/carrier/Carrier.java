/*
 * Maps a numeric operator type to a two-letter carrier code string.
 */
package cc.quicklogin.common.carrier;

public class Carrier {

    public static String getCarrierName(int operatorType) {
        switch (operatorType) {
            case 1:
                return "CM";
            case 2:
                return "CU";
            case 3:
                return "CT";
            // Any other value, including zero or negatives, yields "XX".
            default:
                return "XX";
        }
    }
}
