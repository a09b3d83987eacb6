/*
 * Applies the RC4 keystream built from a UTF-8 key to a byte array and returns a new array of the
 * same length, leaving the input untouched.
 */
package com.bellebex.commonlib.utils;

import java.nio.charset.StandardCharsets;

/**
 * RC4 流加密：加密与解密是同一运算，用同一个 key 再做一次即还原
 */
public class RC4 {

    public static byte[] RC4Base(byte[] input, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        // Key scheduling: the key bytes, repeated cyclically and masked to 0..255, shuffle the
        // identity permutation.
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[input.length];
        // Keystream loop: i steps by one, j follows the permutation, and each input byte is XORed
        // with the entry selected by their swapped values.
        for (int n = 0, i = 0, j = 0; n < input.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[n] = (byte) (input[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }
}
