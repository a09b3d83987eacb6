package cc.quicklogin.sdk.error;

import cc.quicklogin.common.exception.WebException;
import cc.quicklogin.common.util.Logger;
import cc.quicklogin.sdk.callback.AuthCallback;

/**
 * Registered with ExecutorFactory: a WebException that no one caught on an SDK thread (for example
 * one thrown inside a request callback) is handed to the login callback as a failure.
 */
public class ConfigLoader implements Thread.UncaughtExceptionHandler {
    private static final ConfigLoader instance = new ConfigLoader();
    /**
     * Volatile so that a callback set on one thread is seen by the SDK threads whose uncaught
     * exceptions reach this handler.
     */
    private volatile AuthCallback callback;

    public static ConfigLoader getInstance() {
        return instance;
    }

    public void setCallback(AuthCallback callback) {
        this.callback = callback;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Only a WebException goes to onFailure, and only once a callback is set. Any other
        // throwable, or any exception before setCallback, is only logged.
        if (e instanceof WebException && callback != null) {
            callback.onFailure((WebException) e);
        } else {
            Logger.logError(e);
        }
    }
}
