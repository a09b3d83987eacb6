package cc.quicklogin.common.exception;

/**
 * Holds the handler that the SDK's threads hand their uncaught exceptions to; what is registered
 * (ConfigLoader) passes a WebException on to the login listener.
 */
public class ExecutorFactory {
    private static final ExecutorFactory instance = new ExecutorFactory();
    private static final Thread.UncaughtExceptionHandler uncaughtHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // Read once into a local, so the null check and the call see the same handler even if
            // register runs meanwhile.
            Thread.UncaughtExceptionHandler handler = instance.registered;
            if (handler != null) {
                handler.uncaughtException(t, e);
            } else {
                e.printStackTrace();
            }
        }
    };
    /**
     * Volatile because register may run on one thread while pool or network-callback threads read
     * it.
     */
    private volatile Thread.UncaughtExceptionHandler registered;

    public static ExecutorFactory getInstance() {
        return instance;
    }

    public static Thread.UncaughtExceptionHandler getUncaughtHandler() {
        return uncaughtHandler;
    }

    public void register(Thread.UncaughtExceptionHandler handler) {
        this.registered = handler;
    }
}
