package cc.quicklogin.sdk.carrier;

import android.content.Context;
import android.net.Network;

import cc.quicklogin.common.http.HttpClient;
import cc.quicklogin.common.http.MobileNetworkCallback;
import cc.quicklogin.common.http.NetworkRequester;
import cc.quicklogin.common.exception.WebException;
import cc.quicklogin.common.util.AesCipher;
import cc.quicklogin.common.util.Logger;
import cc.quicklogin.common.util.UrlUtils;
import cc.quicklogin.sdk.model.CarrierRequest;
import cc.quicklogin.sdk.open.OperatorType;
import cc.quicklogin.sdk.prefetch.PreFetchCallback;

import org.json.JSONObject;

public class ChinaTelecomAuth {
    private Context context;
    private final Object lock = new Object();
    private Network network;
    private PreFetchCallback callback;

    public void execute(final Context context, final CarrierRequest request, final PreFetchCallback authCallback) {
        this.context = context;
        this.callback = authCallback;
        try {

            Logger.debug("ctcc id start network");
            NetworkRequester.getInstance(this.context).requestNetwork(new MobileNetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    Logger.debug("ctcc id start network onAvailable");
                    ChinaTelecomAuth.this.network = network;
                    synchronized (ChinaTelecomAuth.this.lock) {
                        try {
                            Logger.debug("ctcc id start notifyAll");
                            ChinaTelecomAuth.this.lock.notifyAll();
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void onLost() {

                }
            });
            Logger.debug("ctcc id start wait");

            if (network == null) {
                synchronized (lock) {
                    try {
                        lock.wait(3000);
                    } catch (InterruptedException e) {
                        Logger.logDebugException(e);
                    }
                }
            }

            Logger.debug("ctcc id start");

            if (network != null) {
                String host = UrlUtils.extractHost(request.getUrl());
                String response = HttpClient.getInstance(context).executeRaw(network, request.getUrl(), request.getMethod(), request.getParams(), request.getBody(), host, request.getContentType()).getBody();
                Logger.debug("response==" + response);
                if (response != null && response.length() > 0) {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("result", -1);
                    String msg = jsonObject.optString("msg", "失败");
                    if (code == 0) {
                        String data = jsonObject.optString("data", "");
                        if (request.getKey() != null) {
                            String ctkey = request.getKey();
                            if (ctkey.length() == 16) {
                                //用请求时生成的随机密钥解密data
                                String encryptData = AesCipher.decryptCbc(data, ctkey, AesCipher.ZERO_IV_TEXT, false);
                                JSONObject jsonObject2 = new JSONObject(encryptData);
                                String operatorType = jsonObject2.optString("operatorType", "CT");
                                if ("CT".equals(operatorType)) {

                                    String accessCode = jsonObject2.optString("accessCode", "");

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
                        this.callback.onResult(OperatorType.CT, 1, msg, "");
                    }
                } else {
                    this.callback.onResult(OperatorType.CT, 1, "Response响应异常", "");
                }

            } else {
                this.callback.onResult(OperatorType.CT, 1, "移动网络切换失败", "");
            }


        } catch (Throwable e) {
            String msg = "";
            if (e instanceof WebException) {
                msg = ((WebException) e).getMsg();
            } else {
                msg = e.getMessage();
            }

            this.callback.onResult(OperatorType.CT, 1, msg, "");
        }
    }
}
