/*
 * Builds a 16-character random string of digits and lowercase letters, with hyphens fixed at
 * indexes 8 and 13.
 */
package cc.quicklogin.sdk.core;

import java.util.Random;

public class RandomIdGenerator {

    private static final Random random = new Random();

    public static String generate() {
        int i;

        int length = 16;
        char[] charArray = new char[length];

        for (int index = 0; index < length; ++index) {
            if (index == 8 || index == 13) {
                charArray[index] = '-';
            } else {
                // A coin flip picks digit or letter at each position, so digits fill about half
                // the positions. 48 and 97 are the character codes of '0' and 'a'.
                i = random.nextInt(2);
                if (i == 0) {
                    charArray[index] = (char) (Math.random() * 10 + 48);
                } else if (i == 1) {
                    charArray[index] = (char) (Math.random() * 26 + 97);
                }
            }
        }
        return new String(charArray);
    }
}
