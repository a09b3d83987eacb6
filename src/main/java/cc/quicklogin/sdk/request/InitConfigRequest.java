/*
 * Fetches the SDK configuration from the gateway. prepare adds the device id and stored
 * config_version; onSuccess hands the returned data to ConfigParser, then records the update time
 * and clears the force-update flag, and only after that passes the raw body to the listener.
 */
package cc.quicklogin.sdk.request;

import android.content.Context;

import cc.quicklogin.common.exception.WebException;
import cc.quicklogin.common.http.ApiRequest;
import cc.quicklogin.common.http.HttpClientResponse;
import cc.quicklogin.common.http.RequestListener;
import cc.quicklogin.sdk.core.ConfigParser;
import cc.quicklogin.sdk.core.ConfigStore;
import cc.quicklogin.sdk.core.DeviceIdProvider;
import cc.quicklogin.sdk.error.ErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取SDK配置：POST JSON {key, device_id, config_version} 到网关；
 * 返回 {"code":0,"msg":"...","data":"<AES加密的配置hex>"}，data交给ConfigParser.applyRemoteConfig。
 */
public class InitConfigRequest extends ApiRequest {

    public InitConfigRequest(Context context, JSONObject params, RequestListener callback) {
        super(context, "uaid/v2/auth/precheck/config", params, callback);
    }

    @Override
    public void prepare() {
        try {
            JSONObject params = getParams() == null ? new JSONObject() : getParams();
            params.put("device_id", DeviceIdProvider.getDeviceId(context));
            params.put("config_version", ConfigStore.getInstance(context).getConfigVersion());
            setParams(params);
        } catch (JSONException e) {
            throw ErrorCode.JSON_ERROR.setMsg("json 存储异常");
        }
    }

    @Override
    public void onSuccess(HttpClientResponse response) {
        try {
            JSONObject json = new JSONObject(response.getBody());
            // Unlike CmAccessRequest, a missing code defaults to -1, so a body without a code
            // field is rejected.
            if (json.optInt("code", -1) != 0) {
                throw ErrorCode.SERVER_ERROR.setMsg(json.optString("msg", "获取配置失败"));
            }
            String data = json.optString("data", "");
            // Applied before the store is touched; if applyRemoteConfig throws, the update time
            // and force flag stay as they were.
            ConfigParser.applyRemoteConfig(context, data, getSharedStore());
            ConfigStore configStore = ConfigStore.getInstance(context);
            configStore.updateLastUpdateTime();
            // Cleared only after a successful apply, so a failed fetch leaves a forced refresh
            // pending.
            configStore.setForceUpdateConfigInfo(false);
        } catch (JSONException e) {
            // A JSONException from parsing the body, or from applyRemoteConfig if it throws one,
            // becomes JSON_ERROR.
            throw ErrorCode.JSON_ERROR.setMsg("配置解析异常");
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
}
