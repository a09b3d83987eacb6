// Stand-in for Flutter's embedding (BinaryMessenger): the link between Java channels and the Dart
// side. Without the binary codec: method calls travel as MethodCall objects.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Java to Dart: sends a call on the channel; the Dart side answers through callback. */
    void send(String channel, MethodCall call, MethodChannel.Result callback);

    /** Sets (or with null clears) the handler of Dart's calls on the channel. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
