/*
 * Obtains a gateway token and caches it in ConfigStore, where CmAccessRequest reads it at send
 * time, so this request has to succeed before that one. prepare adds auth and device id; onSuccess
 * validates the body, stores the token, then notifies the listener.
 */
package cc.quicklogin.sdk.request;

import android.content.Context;
import android.text.TextUtils;

import cc.quicklogin.common.exception.WebException;
import cc.quicklogin.common.http.ApiRequest;
import cc.quicklogin.common.http.HttpClientResponse;
import cc.quicklogin.common.http.RequestListener;
import cc.quicklogin.common.util.Logger;
import cc.quicklogin.sdk.core.ConfigStore;
import cc.quicklogin.sdk.core.DeviceIdProvider;
import cc.quicklogin.sdk.error.ErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取网关token并缓存：POST JSON {auth, device_id}；
 * 返回 {"code":0,"msg":"...","data":{"token":"..."}}，token存入ConfigStore供CmAccessRequest使用。
 */
public class TokenRequest extends ApiRequest {

    public TokenRequest(Context context, JSONObject params, RequestListener callback) {
        super(context, "uaid/v2/auth/precheck/token", params, callback);
    }

    @Override
    public void prepare() {
        try {
            JSONObject params = getParams() == null ? new JSONObject() : getParams();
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
            JSONObject data = json.optJSONObject("data");
            // Rejects a missing or non-zero code, a missing data object or an empty token; e.g.
            // {"code":0,"data":{}} fails and the message falls back to the default text.
            if (json.optInt("code", -1) != 0 || data == null || TextUtils.isEmpty(data.optString("token"))) {
                throw ErrorCode.SERVER_ERROR.setMsg(json.optString("msg", "获取token失败"));
            }
            // Stored before the listener runs, so a listener that starts CmAccessRequest sees the
            // new value.
            ConfigStore.getInstance(context).setCachedToken(data.optString("token"));
        } catch (JSONException e) {
            throw ErrorCode.JSON_ERROR.setMsg("token解析异常");
        }
        if (getCallback() != null) {
            getCallback().onSuccess(response.getBody());
        }
    }

    @Override
    public void onFailure(WebException webException) {
        // Logged, then forwarded; the token cached by any earlier success is left in place.
        Logger.debug("获取token失败：" + webException.getMsg());
        if (getCallback() != null) {
            getCallback().onFailure(webException);
        }
    }

    @Override
    public boolean isGet() {
        return false;
    }
}
