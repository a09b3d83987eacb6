/*
 * POSTs the fetch outcome to the report endpoint with the params as given, since prepare is not
 * overridden here; response and failure are both logged and passed on to the listener unchanged.
 */
package cc.quicklogin.sdk.request;

import android.content.Context;

import cc.quicklogin.common.exception.WebException;
import cc.quicklogin.common.http.ApiRequest;
import cc.quicklogin.common.http.HttpClientResponse;
import cc.quicklogin.common.http.RequestListener;
import cc.quicklogin.common.util.Logger;

import org.json.JSONObject;

/**
 * 上报取号结果：POST JSON {token, trace_id, operator_type, mobile, key}（LoginHelper给出）；
 * 返回 {"code":0,"msg":"..."}。上报失败只记日志，不影响登录结果。
 */
public class ReportRequest extends ApiRequest {

    public ReportRequest(Context context, JSONObject params, RequestListener callback) {
        super(context, "uaid/v2/auth/report", params, callback);
    }

    /**
     * No code check: any body that reaches onSuccess, even one with a non-zero code, goes to the
     * listener as success.
     */
    @Override
    public void onSuccess(HttpClientResponse response) {
        Logger.debug("上报结果：" + response.getBody());
        if (getCallback() != null) {
            getCallback().onSuccess(response.getBody());
        }
    }

    @Override
    public void onFailure(WebException webException) {
        Logger.debug("上报失败：" + webException.getMsg());
        if (getCallback() != null) {
            getCallback().onFailure(webException);
        }
    }

    @Override
    public boolean isGet() {
        return false;
    }
}
