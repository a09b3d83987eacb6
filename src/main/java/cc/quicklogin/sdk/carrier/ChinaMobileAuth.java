/*
 * Requests a cellular network, waits briefly for it, sends the carrier request over that network
 * and turns the JSON reply into one PreFetchCallback result tagged OperatorType.CM. The network
 * callback stores the Network and wakes the waiting thread through the shared lock, and execute
 * reads that field once the wait ends. Status 0 with the token means success. Every other path,
 * including a thrown exception, reports status 1 with a message and an empty data string.
 */
package cc.quicklogin.sdk.carrier;

import android.content.Context;
import android.net.Network;

import cc.quicklogin.common.http.HttpClient;
import cc.quicklogin.common.http.MobileNetworkCallback;
import cc.quicklogin.common.http.NetworkRequester;
import cc.quicklogin.common.exception.WebException;
import cc.quicklogin.common.util.Logger;
import cc.quicklogin.common.util.UrlUtils;
import cc.quicklogin.sdk.model.CarrierRequest;
import cc.quicklogin.sdk.open.OperatorType;
import cc.quicklogin.sdk.prefetch.PreFetchCallback;

import org.json.JSONObject;

public class ChinaMobileAuth {
    private Context context;
    private final Object lock = new Object();
    /**
     * Written by onAvailable before it notifies the lock. It stays null until then, and execute
     * treats null after the wait as a failed network switch.
     */
    private Network network;
    private PreFetchCallback callback;
    /**
     * Blocks the caller for up to 3 seconds waiting for the network, then for the HTTP call. Each
     * path ends by calling the callback with a CM result.
     */
    public void execute(final Context context, final CarrierRequest request, final PreFetchCallback callback) {
        this.context = context;
        this.callback = callback;
        try {
            NetworkRequester.getInstance(this.context).requestNetwork(new MobileNetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    ChinaMobileAuth.this.network = network;
                    synchronized (ChinaMobileAuth.this.lock) {
                        try {
                            ChinaMobileAuth.this.lock.notifyAll();
                        } catch (Exception e) {
                            //不处理
                        }
                    }
                }

                @Override
                public void onLost() {

                }
            });
            // Wait up to 3 seconds for the cellular network to become available
            if (network == null) {
                // Skips the wait entirely when onAvailable has already stored a network.
                synchronized (lock) {
                    try {
                        // Returns on notifyAll, on the timeout or on interrupt. The interrupt is
                        // swallowed, and the network null check below decides the outcome.
                        lock.wait(3000);
                    } catch (InterruptedException e) {
                        //不处理
                    }
                }
            }

            if (network != null) {
                // The cellular Network and the URL's host are handed to the HTTP client along with
                // the request's method, headers, body and content type.
                String host = UrlUtils.extractHost(request.getUrl());
                String response = HttpClient.getInstance(context).executeRaw(network, request.getUrl(), request.getMethod(), request.getHeaders(), request.getBody(), host, request.getContentType()).getBody();
                Logger.debug("response==" + response);
                if (response != null && response.length() > 0) {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject body = jsonObject.optJSONObject("body");
                    if (body != null && body.length() > 0) {
                        // Missing fields default to -1 and a generic failure text, so an
                        // incomplete body still yields a failure result.
                        String code = body.optString("resultCode", "-1");
                        String msg = body.optString("resultDesc", "失败");

                        // Only resultCode 103000 counts as success. For example, a body with
                        // 103000 gives status 0 with the token, while 103101 gives status 1 with
                        // that body's resultDesc.
                        if (code.equals("103000")) {
                            // If the token field is absent, "***" is still reported with status 0.
                            String token = body.optString("token", "***");

                            this.callback.onResult(OperatorType.CM, 0, msg, token);
                        } else {
                            this.callback.onResult(OperatorType.CM, 1, msg, "");
                        }
                    } else {
                        this.callback.onResult(OperatorType.CM, 1, "body响应异常", "");
                    }
                } else {
                    this.callback.onResult(OperatorType.CM, 1, "Response响应异常", "");
                }

            } else {
                this.callback.onResult(OperatorType.CM, 1, "移动网络切换失败", "");
            }


        } catch (Throwable e) {
            // A WebException supplies its own text through getMsg. Other throwables, including
            // JSON parse errors, use getMessage, which may be null.
            String msg = "";
            if (e instanceof WebException) {
                msg = ((WebException) e).getMsg();
            } else {
                msg = e.getMessage();
            }

            this.callback.onResult(OperatorType.CM, 1, msg, "");
        }
    }
}
