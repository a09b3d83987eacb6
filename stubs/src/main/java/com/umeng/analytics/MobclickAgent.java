// Stand-in for Umeng's analytics SDK (MobclickAgent): the calls UmengDelegate makes, plain, no
// server; each event is only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    public static void onProfileSignIn(String userId) {
        Log.d("umeng", "onProfileSignIn " + userId);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        Log.d("umeng", "onEvent " + eventId + " " + map);
    }
}
