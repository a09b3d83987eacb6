/*
 * Declares one native method, implemented outside Java, mapping a string to a string.
 */
package com.zalvidor.main.jni;

public class JniHelper {
	public static native String onDecrypt(String encrptStr);
}
