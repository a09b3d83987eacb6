// Stand-in for China Mobile's login SDK logger (com.cmic.soo.sdk.utils.AppLogger): writes to logcat.
package com.cmic.soo.sdk.utils;

import android.util.Log;

public class AppLogger {
    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
