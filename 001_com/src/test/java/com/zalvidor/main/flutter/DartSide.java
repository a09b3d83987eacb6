package com.zalvidor.main.flutter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** Test helper: calls a channel of the cached engine as the Dart side does and reads the reply back. */
public class DartSide {
    public static final String NATIVE = "com.zalvidor.bellebex/native.to.flutter";
    public static final String UTIL = "bellebex_flutter_util";
    public static final String NO_REPLY = "<no reply>";

    public static Object call(String channel, String method, Object arguments) {
        Object[] reply = {NO_REPLY};
        FlutterEngineCache.getInstance().get("bellebex_engine_id").getDartExecutor()
                .handleMessageFromDart(channel, new MethodCall(method, arguments), new MethodChannel.Result() {
                    public void success(Object result) { reply[0] = result; }
                    public void error(String code, String message, Object details) { reply[0] = "error " + code; }
                    public void notImplemented() { reply[0] = "notImplemented"; }
                });
        shadowOf(Looper.getMainLooper()).idle();
        return reply[0];
    }
}
