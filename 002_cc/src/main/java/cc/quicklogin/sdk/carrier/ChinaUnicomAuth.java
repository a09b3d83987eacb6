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

public class ChinaUnicomAuth {
    private Context context;
    private final Object lock = new Object();
    private Network network;
    private PreFetchCallback callback;
    public void execute(final Context context, final CarrierRequest request, final PreFetchCallback authCallback) {
        this.context = context;
        this.callback = authCallback;
        Logger.debug("Cucc getToken 当前线程：" + Thread.currentThread().getId());
        try {
            NetworkRequester.getInstance(this.context).requestNetwork(new MobileNetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    Logger.debug("onAvailable 当前线程：" + Thread.currentThread().getId());
                    ChinaUnicomAuth.this.network = network;
                    synchronized (ChinaUnicomAuth.this.lock) {
                        try {
                            ChinaUnicomAuth.this.lock.notifyAll();
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void onLost() {

                }
            });
            if (network == null) {
                synchronized (lock) {
                    try {
                        lock.wait(3000);
                    } catch (InterruptedException e) {
                    }
                }
            }
            if (network != null) {
                String host = UrlUtils.extractHost(request.getUrl());
                String response = HttpClient.getInstance(context).executeRaw(network, request.getUrl(), request.getMethod(), request.getParams(), request.getBody(), host, request.getContentType()).getBody();
                Logger.debug("response==" + response);
                if (response != null && response.length() > 0) {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code", "-1");
                    String msg = jsonObject.optString("msg", "失败");
                    if (code.equals("0")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            String accessCode = data.optString("accessCode", "***");

                            this.callback.onResult(OperatorType.CU, 0, msg, accessCode);
                        } else {
                            this.callback.onResult(OperatorType.CU, 1, "data 为空", "");
                        }
                    } else {
                        this.callback.onResult(OperatorType.CU, 1, msg, "");
                    }
                } else {
                    this.callback.onResult(OperatorType.CU, 1, "Response响应异常", "");
                }

            } else {
                this.callback.onResult(OperatorType.CU, 1, "移动网络切换失败", "");
            }


        } catch (Throwable e) {
            String msg = "";
            if (e instanceof WebException) {
                msg = ((WebException) e).getMsg();
            } else {
                msg = e.getMessage();
            }

            this.callback.onResult(OperatorType.CU, 1, msg, "");
        }
    }
}
