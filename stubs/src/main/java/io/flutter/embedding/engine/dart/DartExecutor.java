// Stand-in for Flutter's embedding (DartExecutor). The Dart program is absent; this class plays
// its part. When the entrypoint runs and the system property "flutter.dart.calls" names a file,
// each line "<channel> <method> [<json arguments>]" (blank lines and "#" lines skipped; a JSON
// object becomes a Map, an array a List, other values as they are, no argument null) is posted
// to the main looper and handed to the handler set on that channel. As the Dart program awaits
// each call, the next line is posted only when the previous call has replied (success, error or
// notImplemented), so a call that never replies holds the ones after it. It prints
// "dart -> <channel> <method> <args>" per call, "dart <- <method>: success <value>" /
// "error <code> <message>" / "notImplemented" per reply, and "dart <= <channel> <method> <args>"
// for each call Java sends to Dart (which the absent Dart side answers with success null).
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Unlike Flutter's DartExecutor, messages travel as MethodCall objects, not encoded bytes, so no
 * codec runs and handlers get the parsed objects themselves.
 */
public class DartExecutor implements BinaryMessenger {
    private static final String TAG = "DartExecutor";
    public static final String CALLS_PROPERTY = "flutter.dart.calls";

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private boolean isExecutingDart;

    /**
     * dartEntrypoint is ignored here, while Flutter runs the Dart function it names.
     */
    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        if (isExecutingDart) {
            Log.w(TAG, "Attempted to run a DartExecutor that is already running.");
            return;
        }
        isExecutingDart = true;
        String file = System.getProperty(CALLS_PROPERTY);
        if (file == null || file.isEmpty()) {
            return;
        }
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
        } catch (Exception e) {
            System.out.println("dart: cannot read " + file + ": " + e);
            return;
        }
        sendNext(lines.iterator(), new Handler(Looper.getMainLooper()));
    }

    /** Posts the next call in the file; its reply, from whatever thread, posts the one after it. */
    private void sendNext(Iterator<String> lines, Handler mainHandler) {
        while (lines.hasNext()) {
            String line = lines.next().trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+", 3);
            String channel = parts[0];
            String method = parts.length > 1 ? parts[1] : "";
            Object arguments;
            try {
                arguments = parts.length > 2 ? fromJson(new JSONTokener(parts[2]).nextValue()) : null;
            } catch (Exception e) {
                System.out.println("dart: bad arguments in line: " + line);
                continue;
            }
            MethodCall call = new MethodCall(method, arguments);
            MethodChannel.Result next = new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    sendNext(lines, mainHandler);
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    sendNext(lines, mainHandler);
                }

                @Override
                public void notImplemented() {
                    sendNext(lines, mainHandler);
                }
            };
            mainHandler.post(() -> handleMessageFromDart(channel, call, next));
            return;
        }
    }

    /**
     * Dart to Java: hands the call to the handler set on the channel, prints the call and the
     * reply, and passes the reply on to result (may be null).
     */
    public void handleMessageFromDart(String channel, MethodCall call, MethodChannel.Result result) {
        // Called directly, the handler runs on the caller's thread; Flutter delivers incoming
        // calls on the main thread.
        System.out.println("dart -> " + channel + " " + call.method + " " + show(call.arguments));
        MethodChannel.Result reply = new PrintingReply(call.method, result);
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, reply);
        } catch (RuntimeException e) {
            Log.e(TAG, "Failed to handle method call", e);
            reply.error("error", e.getMessage(), null);
        }
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result callback) {
        System.out.println("dart <= " + channel + " " + call.method + " " + show(call.arguments));
        if (callback != null) {
            callback.success(null);
        }
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    private static Object fromJson(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    private static String show(Object value) {
        if (value instanceof Map || value instanceof Collection) {
            return String.valueOf(JSONObject.wrap(value));
        }
        return String.valueOf(value);
    }

    /** Prints each reply once; a second reply throws, as the real engine's does. */
    private static class PrintingReply implements MethodChannel.Result {
        private final String method;
        private final MethodChannel.Result result;
        private final AtomicBoolean done = new AtomicBoolean();

        PrintingReply(String method, MethodChannel.Result result) {
            this.method = method;
            this.result = result;
        }

        private void submit() {
            if (done.getAndSet(true)) {
                throw new IllegalStateException("Reply already submitted");
            }
        }

        @Override
        public void success(Object value) {
            submit();
            System.out.println("dart <- " + method + ": success " + show(value));
            if (result != null) {
                result.success(value);
            }
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            submit();
            System.out.println("dart <- " + method + ": error " + errorCode + " " + errorMessage);
            if (result != null) {
                result.error(errorCode, errorMessage, errorDetails);
            }
        }

        @Override
        public void notImplemented() {
            submit();
            System.out.println("dart <- " + method + ": notImplemented");
            if (result != null) {
                result.notImplemented();
            }
        }
    }

    public static class DartEntrypoint {
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String dartEntrypointFunctionName) {
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        /**
         * Flutter's default also carries the app bundle path; this one only the name.
         */
        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("main");
        }
    }
}
