/*
 * Obtains a CU access token over the cellular network using the same handoff as the CT path. It
 * requests a mobile Network, waits on lock for onAvailable to supply it, sends the prepared
 * CarrierRequest through it and reports through PreFetchCallback. Unlike CT, the reply's data is
 * plain JSON, so accessCode is read directly with no key or decryption. Success reports status 0
 * with the token; each failure reports status 1 with a message.
 */
package cc.quicklogin.sdk.carrier;

import android.content.Context;
import android.net.Network;

import cc.quicklogin.common.exception.WebException;
import cc.quicklogin.common.http.HttpClient;
import cc.quicklogin.common.http.MobileNetworkCallback;
import cc.quicklogin.common.http.NetworkRequester;
import cc.quicklogin.common.util.Logger;
import cc.quicklogin.common.util.UrlUtils;
import cc.quicklogin.sdk.model.CarrierRequest;
import cc.quicklogin.sdk.open.OperatorType;
import cc.quicklogin.sdk.prefetch.PreFetchCallback;

import org.json.JSONObject;

public class ChinaUnicomAuth {

    private Context context;

    private PreFetchCallback callback;

    /**
     * onAvailable writes this field on the callback's thread, and execute reads it after the wait;
     * null means the network switch has not completed.
     */
    private Network network;

    /**
     * Monitor shared by execute and onAvailable for the wait/notify handoff.
     */
    private final Object lock = new Object();

    public void execute(Context context, CarrierRequest carrierRequest, PreFetchCallback callback) {
        this.context = context;
        this.callback = callback;
        Logger.debug("Cucc getToken 当前线程：" + Thread.currentThread().getId());
        try {
            NetworkRequester.getInstance(this.context).requestNetwork(new MobileNetworkCallback() {
                @Override
                public void onLost() {
                }

                @Override
                public void onAvailable(Network network) {
                    Logger.debug("onAvailable 当前线程：" + Thread.currentThread().getId());
                    // The Network is stored before notifyAll, so the waiting thread finds it set
                    // when it wakes.
                    ChinaUnicomAuth.this.network = network;
                    synchronized (lock) {
                        try {
                            lock.notifyAll();
                        } catch (Exception e) {
                            //不处理
                        }
                    }
                }
            });
            // Wait up to 3 seconds for the cellular network to become available
            if (network == null) {
                synchronized (lock) {
                    try {
                        lock.wait(3000);
                    } catch (InterruptedException e) {
                        //不处理
                    }
                }
            }
            String res;
            // A null network here means the 3000 ms wait ran out or was interrupted before
            // onAvailable ran; this is reported as a network switch failure.
            if (network != null) {
                String host = UrlUtils.extractHost(carrierRequest.getUrl());
                res = HttpClient.getInstance(this.context).executeRaw(network, carrierRequest.getUrl(), carrierRequest.getMethod(), carrierRequest.getHeaders(), carrierRequest.getBody(), host, carrierRequest.getContentType()).getBody();
                // Only the body's length is logged; the body itself, which carries the access
                // code, is not written to the log.
                Logger.debug("response length==" + (res == null ? 0 : res.length()));
                if (res != null && res.length() > 0) {
                    JSONObject json = new JSONObject(res);
                    // The code is read as a string and must equal "0". A missing code becomes "-1"
                    // and takes the failure branch with the server msg, or with the default text
                    // when msg is absent.
                    String resultCode = json.optString("code", "-1");
                    String message = json.optString("msg", "失败");
                    if (resultCode.equals("0")) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            // A data object without accessCode still yields status 0, with the
                            // placeholder "***" as the token.
                            String token = data.optString("accessCode", "***");
                            this.callback.onResult(OperatorType.CU, 0, message, token);
                        } else {
                            this.callback.onResult(OperatorType.CU, 1, "data 为空", "");
                        }
                    } else {
                        this.callback.onResult(OperatorType.CU, 1,  message, "");
                    }
                } else {
                    this.callback.onResult(OperatorType.CU, 1, "Response响应异常", "");
                }
            } else {
                this.callback.onResult(OperatorType.CU, 1, "移动网络切换失败", "");
            }
        } catch (Throwable ex) {
            // Every exception, including JSON parse errors and HTTP failures, becomes a status-1
            // callback. A WebException supplies its own text through getMsg; other errors use
            // getMessage, which may be null.
            String errMsg;
            if (ex instanceof WebException) {
                errMsg = ((WebException)ex).getMsg();
            } else {
                errMsg = ex.getMessage();
            }
            this.callback.onResult(OperatorType.CU, 1, errMsg, "");
        }

    }

}
