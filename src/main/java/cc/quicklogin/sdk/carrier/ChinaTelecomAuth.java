/*
 * Obtains a CT access code by sending one HTTP request over the cellular network. execute asks
 * NetworkRequester for a mobile network, then blocks on lock until the callback's onAvailable
 * stores the Network and calls notifyAll. It then sends the prepared CarrierRequest through that
 * network. The JSON reply must carry result 0; its data field is AES-decrypted with the secret
 * that the request builder stored on the CarrierRequest, and the accessCode inside goes to the
 * callback. Every branch, including any thrown error, ends in an onResult call with status 0 for
 * success or 1 for failure.
 */
package cc.quicklogin.sdk.carrier;

import android.content.Context;
import android.net.Network;

import cc.quicklogin.common.exception.WebException;
import cc.quicklogin.common.http.HttpClient;
import cc.quicklogin.common.http.MobileNetworkCallback;
import cc.quicklogin.common.http.NetworkRequester;
import cc.quicklogin.common.util.AesCipher;
import cc.quicklogin.common.util.Logger;
import cc.quicklogin.common.util.UrlUtils;
import cc.quicklogin.sdk.model.CarrierRequest;
import cc.quicklogin.sdk.open.OperatorType;
import cc.quicklogin.sdk.prefetch.PreFetchCallback;

import org.json.JSONObject;

public class ChinaTelecomAuth {

    /**
     * execute overwrites context, callback and network on each call, so these fields hold only the
     * latest call's state.
     */
    private Context context;

    private PreFetchCallback callback;

    /**
     * onAvailable writes this field on the network callback's thread, and execute reads it after
     * waiting; null means no cellular network has arrived yet.
     */
    private Network network;

    /**
     * Monitor shared by the waiting execute thread and onAvailable for the wait/notify handoff.
     */
    private final Object lock = new Object();

    public void execute(Context context, CarrierRequest carrierRequest, PreFetchCallback callback) {
        this.context = context;
        this.callback = callback;
        try {
            Logger.debug("ctcc id start network");
            // The network request is asynchronous and its callback may run on another thread, so
            // the result is handed back through the network field and lock.
            NetworkRequester.getInstance(this.context).requestNetwork(new MobileNetworkCallback() {
                @Override
                public void onLost() {
                }

                @Override
                public void onAvailable(Network network) {
                    Logger.debug("ctcc id start network onAvailable");
                    // The Network is stored before notifyAll, so the woken thread finds it set
                    // when it re-reads network.
                    ChinaTelecomAuth.this.network = network;
                    synchronized (lock) {
                        try {
                            Logger.debug("ctcc id start notifyAll");
                            lock.notifyAll();
                        } catch (Exception e) {
                            //不处理
                        }
                    }
                }
            });
            Logger.debug("ctcc id start wait");
            // Wait up to 3 seconds for the cellular network to become available; checked under the
            // lock, so a notify between the check and the wait is not missed
            synchronized (lock) {
                // If onAvailable already ran, the wait is skipped. After a timeout or interrupt,
                // network can still be null, which leads to the network-switch failure result at
                // the end.
                if (network == null) {
                    try {
                        lock.wait(3000);
                    } catch (InterruptedException e) {
                        Logger.logDebugException(e);
                    }
                }
            }
            Logger.debug("ctcc id start");
            String res;
            if (network != null) {
                // The request goes out with the Network obtained above and with the host parsed
                // from the request URL.
                String host = UrlUtils.extractHost(carrierRequest.getUrl());
                res = HttpClient.getInstance(this.context).executeRaw(network, carrierRequest.getUrl(), carrierRequest.getMethod(), carrierRequest.getHeaders(), carrierRequest.getBody(), host, carrierRequest.getContentType()).getBody();
                Logger.debug("response==" + res);
                if (res != null && res.length() > 0) {
                    JSONObject json = new JSONObject(res);
                    // A missing result field defaults to -1, so a reply without it counts as
                    // failure. Any non-zero value returns early with the server's msg, or the
                    // default text when msg is absent.
                    int result = json.optInt("result", -1);
                    String msg = json.optString("msg", "失败");
                    if (result != 0) {
                        this.callback.onResult(OperatorType.CT, 1, msg, "");
                        return;
                    }
                    String data = json.optString("data", "");
                    // The secret is the random key stored on the request when the CT request was
                    // built. If it is absent or not exactly 16 characters, data is not decrypted
                    // and a parameter error is reported.
                    if (carrierRequest.getSecret() != null) {
                        final String ctKey = carrierRequest.getSecret();
                        if (ctKey.length() == 16) {
                           // The data field is encrypted with the request's 16-character key
                           //用请求时生成的随机密钥解密data
                           String jsonStr = AesCipher.decryptCbc(data, ctKey, AesCipher.ZERO_BYTES, false);
                           JSONObject jsonObject = new JSONObject(jsonStr);
                           // A missing operatorType defaults to CT and is accepted. Any other
                           // value is reported as a carrier error instead of returning the code.
                           String carrier = jsonObject.optString("operatorType", "CT");
                           if ("CT".equals(carrier)) {
                               String accessCode = jsonObject.optString("accessCode", "");
                               this.callback.onResult(OperatorType.CT, 0, msg, accessCode);
                           } else {
                               this.callback.onResult(OperatorType.CT, 1, "电信运营商错误", "");
                           }
                        } else {
                            this.callback.onResult(OperatorType.CT, 1, "ctkey参数异常", "");
                        }
                    } else {
                        this.callback.onResult(OperatorType.CT, 1, "auth参数异常", "");
                    }
                } else {
                    this.callback.onResult(OperatorType.CT, 1, "Response响应异常", "");
                }
            } else {
                this.callback.onResult(OperatorType.CT, 1, "移动网络切换失败", "");
            }
        } catch (Throwable ex) {
            String errMsg;
            if (ex instanceof WebException) {
                errMsg = ((WebException)ex).getMsg();
            } else {
                errMsg = ex.getMessage();
            }
            this.callback.onResult(OperatorType.CT, 1, errMsg, "");
        }

    }
}
