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
 * 请求调度类，将请求入队，之后再进行调度执行。
 */
public class RequestDispatcher {

    /**
     * Both queues are static, so every dispatcher shares them; within a queue
     * RequestPriorityComparator decides which request is taken first, not arrival order.
     */
    private static final PriorityBlockingQueue<ApiRequest> normalQueue2 = new PriorityBlockingQueue<>(16, new RequestPriorityComparator());
    private static final PriorityBlockingQueue<ApiRequest> urgentQueue2 = new PriorityBlockingQueue<>(16, new RequestPriorityComparator());

    /**
     * The normal pool has one thread, so normal requests run one at a time; the urgent pool runs
     * up to two at once.
     */
    private static final SafeScheduledExecutor normalExecutor = new SafeScheduledExecutor(1, ExecutorFactory.create());
    private static final SafeScheduledExecutor urgentExecutor2 = new SafeScheduledExecutor(2, ExecutorFactory.create());

    /**
     * Only the first Context passed to getInstance is kept; later calls return the same instance
     * with that first context.
     */
    private static RequestDispatcher instance;

    private Context context;
    /**
     * Holds the most recently taken request and is never cleared, so after it finishes
     * containsRequest still matches its url.
     */
    private ApiRequest currentRequest2;
    private final Object lock = new Object();
    private RequestDispatcher(Context context) {
        this.context = context;
    }

    public static synchronized RequestDispatcher getInstance(
            Context context) {
        if (instance == null) {
            instance = new RequestDispatcher(context);
        }
        return instance;
    }

    /**
     * A request already interrupted before the send is skipped without either callback being
     * called.
     */
    private void dispatch(Network network,
                          final ApiRequest request) {
        if (!request.isInterrupted()) {
            final HttpClientResponse httpClientResponse = HttpClient.getInstance(context).executeRequest(network, request);

            Logger.debug("请求成功，requestUrl:" + request.getUrl() + ", httpClientResponse:" + httpClientResponse.toString());

            request.onSuccess(httpClientResponse);
        } else {
            Logger.debug("请求成功，requestUrl:" + request.getUrl() + ", 被主动中断了");
        }
    }

    /**
     * Each call submits one task that takes exactly one request, which is why every put into a
     * queue is paired with one dispatch call.
     */
    private void dispatch(final boolean urgent) {
        (urgent ? RequestDispatcher.urgentExecutor2 : RequestDispatcher.normalExecutor).execute(new Runnable() {
            @Override
            public void run() {
                ApiRequest request = null;
                final long currentTimeMillis;
                try {
                    // take() blocks, but never long here, because the request was queued before
                    // this task was submitted.
                    request = urgent ?  RequestDispatcher.urgentQueue2.take() : RequestDispatcher.normalQueue2.take();
                    currentRequest2 = request;
                    currentTimeMillis = System.currentTimeMillis();
                    Logger.debug("开始执行请求：" + request.getUrl());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                try{
                    if (NetworkChecker.isNetworkAvailable(context)) {
                        request.prepare();
                        if (request.needsMobileNetwork()) {
                            final Network[] networks = new Network[1];

                            // A null result means the data state is unknown and the request goes
                            // on; only an explicit false fails fast.
                            Boolean dataEnabled = DeviceInfo.getInstance(RequestDispatcher.this.context).getDataEnabled();
                            if(dataEnabled != null && !dataEnabled){
                                request.onFailure(WebErrors.ERROR_CODE_10006);
                                return;
                            }
                            Logger.debug("executor 当前线程：" + Thread.currentThread().getId());
                            NetworkRequester.getInstance(context)
                                    .requestNetwork(new MobileNetworkCallback() {
                                        @Override
                                        public void onAvailable(Network network) {
                                            Logger.debug("onAvailable 当前线程：" + Thread.currentThread().getId() + "\n 耗时：" + (System.currentTimeMillis() - currentTimeMillis) + "毫秒");
                                            networks[0] = network;
                                            // The callback may fire on another thread, so it
                                            // writes the slot and then wakes the waiting executor
                                            // thread under the same lock.
                                            synchronized (lock) {
                                                try {
                                                    lock.notifyAll();
                                                } catch (Exception e) {

                                                }
                                            }
                                        }

                                        @Override
                                        public void onLost() {

                                        }
                                    });

                            // 等待蜂窝网络可用，最多 3 秒
                            if(networks[0] == null){
                                synchronized (lock) {
                                    try {
                                        lock.wait(3000);
                                    } catch (InterruptedException igoned) {
                                    }
                                }
                            }
                            // Reached both on wake-up and on timeout, so the slot is tested again
                            // instead of trusting the wait.
                            if (networks[0] != null) {
                                dispatch(networks[0], request);
                            } else {
                                WebException webException = WebErrors.ERROR_CODE_10017.setMsg("蜂窝网络切换失败");
                                request.onFailure(webException);
                            }
                        } else {
                            dispatch(null, request);
                        }
                    } else {
                        WebException webException = WebErrors.ERROR_CODE_10005;
                        request.onFailure(webException);
                    }
                }catch(Throwable e){
                    WebException webException;
                    if (e instanceof WebException) {
                        webException = (WebException) e;
                    } else {
                        String msg = e.getMessage();
                        webException = new WebException(1, msg);
                    }

                    Logger.debug("请求失败：requestUrl:" + request.getUrl() + ", response:" + webException.getMsg());

                    request.onFailure(webException);
                }
            }
        });



    }

    /**
     * Same as addRequest(request, false); null requests are ignored.
     */
    public void addRequest(ApiRequest request) {
        if (request != null) {
            Logger.debug("添加的请求为："+ request.getPath());
            normalQueue2.put(request);
            dispatch(Boolean.FALSE);
        }
    }

    public void addRequest(ApiRequest request, boolean urgent) {
        if (request != null) {
            Logger.debug("添加的请求为："+ request.getPath());

            (urgent ? RequestDispatcher.urgentQueue2 : RequestDispatcher.normalQueue2).put(request);
            dispatch(urgent);
        }
    }

    /**
     * Matches by substring, so a short url such as a path fragment matches any request whose url
     * contains it.
     */
    public boolean containsRequest(final String url) {

        ApiRequest currentRequest = this.currentRequest2;
        if(currentRequest != null){
            if(currentRequest.getUrl().contains(url)){
                return true;
            }
        }

        for (ApiRequest request : normalQueue2) {
            if (request.getUrl().contains(url)) {
                return true;
            }
        }
        for (ApiRequest request : urgentQueue2) {
            if (request.getUrl().contains(url)) {
                return true;
            }
        }
        return false;
    }

}
