/*
 * Callback for the initialization outcome, with a success flag and message.
 */
package cc.quicklogin.sdk.open;

public interface InitResultListener {
    void onComplete(boolean success, String msg);
}
