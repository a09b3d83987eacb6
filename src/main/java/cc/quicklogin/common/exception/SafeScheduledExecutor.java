package cc.quicklogin.common.exception;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

/**
 * Scheduled pool whose tasks' exceptions go to the given handler. The pool wraps each task in a
 * Future that keeps its exception, so afterExecute takes it out and hands it on itself.
 */
public class SafeScheduledExecutor extends ScheduledThreadPoolExecutor {
    private final Thread.UncaughtExceptionHandler handler;

    public SafeScheduledExecutor(int corePoolSize, final Thread.UncaughtExceptionHandler handler) {
        super(corePoolSize, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "quicklogin-request");
                // Daemon threads do not keep the process alive.
                thread.setDaemon(true);
                // Covers exceptions escaping a worker thread itself; task exceptions do not reach
                // it because the pool's Future wrapper keeps them.
                thread.setUncaughtExceptionHandler(handler);
                return thread;
            }
        });
        this.handler = handler;
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // Only a finished Future is unwrapped, so get() never blocks here; a cancelled task's
        // CancellationException falls into the empty catch and is not reported.
        if (t == null && r instanceof Future<?> && ((Future<?>) r).isDone()) {
            try {
                ((Future<?>) r).get();
            } catch (ExecutionException e) {
                t = e.getCause();
            } catch (Exception ignored) {
            }
        }
        if (t != null && handler != null) {
            handler.uncaughtException(Thread.currentThread(), t);
        }
    }
}
