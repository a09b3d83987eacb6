package com.zalvidor.main.flutter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import io.flutter.embedding.engine.FlutterEngineCache;

import org.robolectric.RuntimeEnvironment;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Test helper: calls a channel of the cached engine as the Dart side does and reads the reply back. */
public class DartSide {
    public static final String NATIVE = "com.zalvidor.bellebex/native.to.flutter";
    public static final String UTIL = "bellebex_flutter_util";
    public static final String NO_REPLY = "<no reply>";

    public static Object call(String channel, String method, Object arguments) {
        return await(channel, method, arguments, 0);
    }

    /** Like call, but idles the main looper up to timeoutMillis for a reply that comes later. */
    public static Object await(String channel, String method, Object arguments, long timeoutMillis) {
        // NO_REPLY is compared with ==, so only this exact object means "no reply yet", and a null
        // reply counts as an answer.
        AtomicReference<Object> reply = new AtomicReference<>(NO_REPLY);
        FlutterEngineCache.getInstance().get("bellebex_engine_id").getDartExecutor()
                .handleMessageFromDart(channel, new MethodCall(method, arguments), new MethodChannel.Result() {
                    public void success(Object result) { reply.set(result); }
                    // error and notImplemented are turned into strings, so callers can compare
                    // them with assertEquals like any other result.
                    public void error(String code, String message, Object details) { reply.set("error " + code); }
                    public void notImplemented() { reply.set("notImplemented"); }
                });
        // With timeoutMillis 0, as call passes, end is already reached after the first pass and
        // the looper is idled exactly once.
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (reply.get() == NO_REPLY && System.currentTimeMillis() < end && pause());
        return reply.get();
    }

    private static boolean pause() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            return false;
        }
        return true;
    }

    /** After each test: drops the cached engine and FileProvider's cached roots (both outlive a test's folders). */
    public static void reset() throws Exception {
        FlutterEngineCache.getInstance().clear();
        // sCache is private in FileProvider, so it is reached by reflection, and a renamed field
        // makes reset throw NoSuchFieldException.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Before a test: the engine that this test's Application would have made, whatever an earlier test left. */
    public static void fresh() throws Exception {
        // reset runs first so that nothing from an earlier test is left in the cache when the new
        // engine is built.
        reset();
        FlutterUtil.buildFlutterEngine(RuntimeEnvironment.getApplication());
    }
}
