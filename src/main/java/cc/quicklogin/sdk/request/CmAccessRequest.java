/*
 * Gateway request, sent over the cellular network with priority 10, that exchanges the token
 * cached by TokenRequest for the CM number. prepare adds token, auth and device id before sending;
 * onSuccess checks the response code and passes the raw body on, while transport failures go
 * straight to the listener.
 */
package cc.quicklogin.sdk.request;

import android.content.Context;

import cc.quicklogin.common.exception.WebException;
import cc.quicklogin.common.http.ApiRequest;
import cc.quicklogin.common.http.HttpClientResponse;
import cc.quicklogin.common.http.RequestListener;
import cc.quicklogin.sdk.core.ConfigStore;
import cc.quicklogin.sdk.core.DeviceIdProvider;
import cc.quicklogin.sdk.error.ErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过网关获取移动号码（走蜂窝网络）：POST JSON {token（TokenRequest缓存的）, auth, device_id}；
 * 返回 {"token":"...","mobile":"138****0000"}，出错时 {"code":非0,"msg":"..."}；原文交给回调。
 */
public class CmAccessRequest extends ApiRequest {

    public CmAccessRequest(Context context, JSONObject params, RequestListener callback) {
        super(context, "uaid/v2/auth/precheck/cm/access", params, callback);
    }

    @Override
    public void prepare() {
        try {
            JSONObject params = getParams() == null ? new JSONObject() : getParams();
            // Reads the cached token at send time, so TokenRequest has to have stored one first.
            params.put("token", ConfigStore.getInstance(context).getCachedToken());
            params.put("auth", getSharedStore().getAuth());
            params.put("device_id", DeviceIdProvider.getDeviceId(context));
            setParams(params);
        } catch (JSONException e) {
            throw ErrorCode.JSON_ERROR.setMsg("json 存储异常");
        }
    }

    @Override
    public void onSuccess(HttpClientResponse response) {
        try {
            JSONObject json = new JSONObject(response.getBody());
            // A missing code defaults to 0 here, so a body such as {"token":"..."} with no code
            // field counts as success.
            if (json.optInt("code", 0) != 0) {
                // Thrown WebExceptions leave this method; the listener is not called for them
                // here.
                throw ErrorCode.SERVER_ERROR.setMsg(json.optString("msg", "移动取号失败"));
            }
        } catch (JSONException e) {
            throw ErrorCode.JSON_ERROR.setMsg("移动结果解析异常！");
        }
        if (getCallback() != null) {
            getCallback().onSuccess(response.getBody());
        }
    }

    @Override
    public void onFailure(WebException webException) {
        if (getCallback() != null) {
            getCallback().onFailure(webException);
        }
    }

    @Override
    public boolean isGet() {
        return false;
    }

    @Override
    public int getPriority() {
        return 10;
    }

    @Override
    public boolean needsMobileNetwork() {
        return true;
    }
}
