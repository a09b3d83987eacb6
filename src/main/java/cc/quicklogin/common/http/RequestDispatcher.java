/*
 * Runs each added request on a background executor. The request goes first through a connectivity
 * check and prepare, then over either the default route or a cellular network obtained from
 * NetworkRequester. Each addRequest call submits exactly one task, and that task takes the
 * highest-priority request in its queue, not necessarily the one just added. Every failure before
 * or during the HTTP call, caught in the task, ends in the request's onFailure. A successful call
 * ends in its onSuccess. containsRequest looks through currentRequest and both static queues.
 */
package cc.quicklogin.common.http;

import android.content.Context;
import android.net.Network;

import cc.quicklogin.common.exception.ExecutorFactory;
import cc.quicklogin.common.exception.SafeScheduledExecutor;
import cc.quicklogin.common.exception.WebErrors;
import cc.quicklogin.common.exception.WebException;
import cc.quicklogin.common.util.DeviceInfo;
import cc.quicklogin.common.util.Logger;
import cc.quicklogin.common.util.NetworkChecker;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * Request 请求调度器
 * 请求调度类，将请求入队，之后再进行调度执行。
 */
public class RequestDispatcher {

    /**
     * Each queue is paired with its own executor: normal requests run one at a time, urgent ones
     * on two threads. Both queues are static, so every dispatcher shares them; within a queue
     * RequestPriorityComparator decides which request is taken first, not arrival order.
     */
    private static final PriorityBlockingQueue<ApiRequest> normalQueue = new PriorityBlockingQueue<ApiRequest>(16,
            new RequestPriorityComparator());
    private static final PriorityBlockingQueue<ApiRequest> urgentQueue = new PriorityBlockingQueue<ApiRequest>(16,
            new RequestPriorityComparator());
    private static final SafeScheduledExecutor normalExecutor = new SafeScheduledExecutor(1,
            ExecutorFactory.getUncaughtHandler());
    private static final SafeScheduledExecutor urgentExecutor = new SafeScheduledExecutor(2,
            ExecutorFactory.getUncaughtHandler());
    /**
     * Created lazily under the class lock. The Context from the first call is the one used for
     * network checks and for HttpClient.
     */
    private static RequestDispatcher instance;
    /**
     * One monitor for the whole dispatcher. Every task that waits for a cellular network waits and
     * is woken on it.
     */
    private final Object lock = new Object();
    private Context context;
    /**
     * Holds the request most recently taken by any task. With two urgent threads it shows
     * whichever started last.
     */
    private ApiRequest currentRequest;

    private RequestDispatcher(Context context) {
        this.context = context;
    }

    public static synchronized RequestDispatcher getInstance(Context context) {
        if (instance == null) {
            instance = new RequestDispatcher(context);
        }
        return instance;
    }

    /**
     * Always uses the normal queue and its single-thread executor.
     */
    public void addRequest(ApiRequest request) {
        if (request != null) {
            Logger.debug("添加的请求为：" + request.getPath());
            normalQueue.put(request);
            dispatch(false);
        }
    }

    public void addRequest(ApiRequest request, boolean urgent) {
        if (request != null) {
            Logger.debug("添加的请求为：" + request.getPath());
            if (urgent) {
                urgentQueue.put(request);
            } else {
                normalQueue.put(request);
            }
            dispatch(urgent);
        }
    }

    private void dispatch(final boolean urgent) {
        SafeScheduledExecutor executor;
        if (urgent) {
            executor = urgentExecutor;
        } else {
            executor = normalExecutor;
        }

        // One task is queued per added request, so each take() is matched by an earlier put. That
        // keeps the queue and the task count in step.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiRequest request;
                    if (urgent) {
                        request = urgentQueue.take();
                    } else {
                        request = normalQueue.take();
                    }
                    currentRequest = request;
                    final long start = System.currentTimeMillis();

                    Logger.debug("开始执行请求：" + request.getUrl());
                    try {
                        // Fails fast with ERROR_CODE_10005 before prepare runs when no network is
                        // available.
                        if (!NetworkChecker.isNetworkAvailable(context)) {
                            request.onFailure(WebErrors.ERROR_CODE_10005);
                            return;
                        }
                        request.prepare();

                        if (!request.needsMobileNetwork()) {
                            dispatch(null, request);
                            return;
                        }

                        // An array, so the callback, which may run on another thread, can hand the
                        // network back to this thread.
                        final Network[] holder = new Network[1];

                        //移动数据未开启
                        Boolean dataEnabled = DeviceInfo.getInstance(context).getDataEnabled();
                        // A null value means unknown and does not block the request. Only an
                        // explicit false fails it with ERROR_CODE_10006.
                        if (dataEnabled != null && !dataEnabled) {
                            request.onFailure(WebErrors.ERROR_CODE_10006);
                            return;
                        }

                        Logger.debug("executor 当前线程：" + Thread.currentThread().getId());
                        // onAvailable runs at once on this thread when a cached cellular network
                        // is reused. Otherwise it runs later on a system thread and wakes the wait
                        // below.
                        NetworkRequester.getInstance(context).requestNetwork(new MobileNetworkCallback() {
                            @Override
                            public void onAvailable(Network network) {
                                Logger.debug("onAvailable 当前线程：" + Thread.currentThread().getId() + "\n 耗时：" + (System.currentTimeMillis() - start) + "毫秒");
                                holder[0] = network;
                                synchronized (lock) {
                                    try {
                                        lock.notifyAll();
                                    } catch (Exception ignore) {
                                    }
                                }
                            }

                            @Override
                            public void onLost() {

                            }
                        });
                        // Waits up to 3 s for a cellular network; checked under the lock, so a
                        // notify between the check and wait() is not missed.
                        synchronized (lock) {
                            if (holder[0] == null) {
                                try {
                                    lock.wait(3000L);
                                } catch (InterruptedException ignore) {
                                }
                            }
                        }
                        // A null holder after the wait means no cellular network came within 3 s,
                        // so the request fails with ERROR_CODE_10017.
                        if (holder[0] != null) {
                            dispatch(holder[0], request);
                            return;
                        }
                        request.onFailure(WebErrors.ERROR_CODE_10017.setMsg("蜂窝网络切换失败"));
                    } catch (Throwable t) {
                        WebException webException;
                        if (t instanceof WebException) {
                            webException = (WebException) t;
                        } else {
                            webException = new WebException(1, t.getMessage());
                        }
                        Logger.debug("请求失败：" + "requestUrl:" + request.getUrl() + ", response:" + webException.getMsg());
                        request.onFailure(webException);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs the HTTP call on the executor thread; a null network uses the default route. The result
     * may be null on old API levels. A request already interrupted before the send is skipped
     * without either callback being called.
     */
    private void dispatch(Network network, ApiRequest request) {
        if(!request.isInterrupted()) {
            // executeRequest throws on non-200 or failed calls. Those throws propagate to the
            // task's catch, which calls onFailure.
            HttpClientResponse httpClientResponse = HttpClient.getInstance(context).executeRequest(network, request);
            Logger.debug("请求成功，requestUrl:" + request.getUrl() + ", httpClientResponse:" + httpClientResponse.toString());
            request.onSuccess(httpClientResponse);
        }else{
            Logger.debug("请求成功，requestUrl:" + request.getUrl() + ", 被主动中断了");
        }
    }

    public boolean containsRequest(String url) {
        if (currentRequest != null) {
            if (currentRequest.getUrl().contains(url)) {
                return true;
            }
        }
        for (ApiRequest request : normalQueue) {
            if (request.getUrl().contains(url)) {
                return true;
            }
        }
        for (ApiRequest request : urgentQueue) {
            if (request.getUrl().contains(url)) {
                return true;
            }
        }
        return false;
    }

}
