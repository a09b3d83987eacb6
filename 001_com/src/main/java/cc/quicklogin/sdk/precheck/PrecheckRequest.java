package cc.quicklogin.sdk.precheck;

import android.content.Context;

import cc.quicklogin.common.exception.WebException;
import cc.quicklogin.common.http.ApiRequest;
import cc.quicklogin.common.http.HttpClientResponse;
import cc.quicklogin.common.http.RequestListener;
import cc.quicklogin.common.util.Logger;
import cc.quicklogin.sdk.error.ErrorCode;
import cc.quicklogin.sdk.core.ConfigParser;
import cc.quicklogin.sdk.core.ConfigStore;
import cc.quicklogin.sdk.core.RsaUtils;
import cc.quicklogin.sdk.core.SignAlgorithm;
import cc.quicklogin.sdk.config.CarrierConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pre-check call against the fixed endpoint; all query parameters are built in prepare() from the
 * stored operator config, so prepare() must run before the request is sent.
 */
public class PrecheckRequest extends ApiRequest {
    public PrecheckRequest(Context context, JSONObject params, RequestListener callback) {
        super(context, "https://opencloud.wostore.cn/openapi/netauth/precheck/u3", params, callback);
    }

    @Override
    public void onSuccess(HttpClientResponse response) {
        if (getCallback() != null) {
            String responseString = response.getBody();
            getCallback().onSuccess(responseString);
        }
    }

    @Override
    public void onFailure(WebException e) {
        // The failure is rethrown unchanged, so the callback gets no onFailure from this class;
        // the caller of the request sees the exception.
        throw e;
    }

    @Override
    public boolean isGet() {
        return true;
    }

    @Override
    public boolean needsMobileNetwork() {
        return true;
    }

    @Override
    public int getPriority() {
        return 10; // 预取号优先级
    }

    @Override
    public void prepare() {
        JSONObject params = new JSONObject();
        ConfigStore configStore = ConfigStore.getInstance(this.context);
        CarrierConfig config = ConfigParser.parseInitParams(configStore.getOperatorInfo());
        // With no parsed config the request fails here rather than falling back to defaults,
        // despite what the log text says.
        if (config == null) {
            Logger.debug("未获取到配置信息，预取号使用SDK默认配置信息");
            throw ErrorCode.CONFIG_NOT_FOUND;
        }
        long timestamp = System.currentTimeMillis();
        // Every value is read with the same argument 3, so all parameters and the sign come from
        // one config entry.
        String clientType = config.getClientType(3);
        String version = config.getVersion(3);
        String appId = config.getClientId(3);
        String format = config.getFormat(3);
        String callback = config.getCallback(3);
        String businessType = config.getBusinessType(3);
        String appSecret = config.getSignKey(3);
        try {
            params.put("timestamp", timestamp);
            params.put("callback", callback);
            params.put("client_id", appId);
            params.put("client_type", clientType);
            params.put("version", version);
            params.put("format", format);
            params.put("business_type", businessType);
            // The signed string joins the values with no separators in this exact order, which is
            // not the order they are put into params; the values must match the params exactly or
            // the sign will not verify.
            String src = businessType + callback + appId + clientType + format + timestamp + version;
            String sign = RsaUtils.signToBase64(src, appSecret, SignAlgorithm.SHA1withRSA);
            params.put("sign", sign);
            setParams(params);
        } catch (JSONException e) {
            throw ErrorCode.JSON_ERROR.setMsg("json 存储异常");
        } catch (Exception e) {
            throw ErrorCode.SIGN_ERROR.setMsg("签名异常");
        }
    }
}
