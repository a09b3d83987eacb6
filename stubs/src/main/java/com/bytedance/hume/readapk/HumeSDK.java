// Stand-in for ByteDance's HumeSDK (reads the channel written into the APK): this build carries
// no channel, so it answers an empty string.
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {
    public static String getChannel(Context context) {
        return "";
    }
}
