package cc.quicklogin.sdk.precheck;

import android.content.Context;

import cc.quicklogin.common.exception.WebException;
import cc.quicklogin.common.http.ApiRequest;
import cc.quicklogin.common.http.HttpClientResponse;
import cc.quicklogin.common.http.RequestListener;
import cc.quicklogin.common.util.Logger;
import cc.quicklogin.sdk.model.CarrierConfig;
import cc.quicklogin.sdk.core.ConfigParser;
import cc.quicklogin.sdk.core.ConfigStore;
import cc.quicklogin.sdk.core.RsaUtils;
import cc.quicklogin.sdk.core.SignAlgorithm;
import cc.quicklogin.sdk.error.ErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the signed pre-check GET request from the carrier config stored by ConfigStore, and hands
 * the raw response body to the callback unparsed.
 * Pre-check call against the fixed endpoint; all query parameters are built in prepare() from the
 * stored operator config, so prepare() must run before the request is sent.
 */
public class PrecheckRequest extends ApiRequest {

    public PrecheckRequest(Context context, JSONObject params, RequestListener callback) {
        super(context, "https://opencloud.wostore.cn/openapi/netauth/precheck/u3", params, callback);
    }

    @Override
    public void prepare() {

        JSONObject json = new JSONObject();

        // With no stored carrier config there is nothing to sign with, so prepare stops with
        // CONFIG_MISSING instead of sending a request (rather than falling back to defaults,
        // despite what the log text says).
        CarrierConfig carrierConfig = ConfigParser.parseInitParams(ConfigStore.getInstance(context).getOperatorInfo());

        if (carrierConfig == null) {
            Logger.debug("未获取到配置信息，预取号使用SDK默认配置信息");
            throw ErrorCode.CONFIG_MISSING;
        }

        // The same millisecond value goes into both the signed string and the timestamp parameter,
        // so both must use this one read.
        long time = System.currentTimeMillis();
        // Every value is read with the same argument 3, so all parameters and the sign come from
        // one config entry.
        String clientType = carrierConfig.getClientType(3);
        String version = carrierConfig.getVersion(3);
        String clientId = carrierConfig.getAppId(3);
        String format = carrierConfig.getFormat(3);
        String callBack = carrierConfig.getCallback(3);
        String businessType = carrierConfig.getBusinessType(3);
        String signKey = carrierConfig.getPrivateKey(3);

        // Field order in the signed string is fixed: business_type, callback, client_id,
        // client_type, format, timestamp, version. Reordering the appends changes the signature.
        StringBuilder signSource = new StringBuilder();
        //签名加签字符串 (business_type + callback + client_id + client_type + format + timestamp + version)
        signSource.append(businessType)
                .append(callBack)
                .append(clientId)
                .append(clientType)
                .append(format)
                .append(time)
                .append(version);

        try {
            json.put("timestamp", time);
            json.put("callback", callBack);
            json.put("client_id", clientId);
            json.put("client_type", clientType);
            json.put("version", version);
            json.put("format", format);
            json.put("business_type", businessType);
            // Signing needs the whole sign string, so this put comes after all appends; any
            // signing failure surfaces as SIGN_ERROR.
            json.put("sign", RsaUtils.signToBase64(signSource.toString(), signKey, SignAlgorithm.SHA1withRSA));
            setParams(json);
        } catch (JSONException e) {
            // JSONException is caught first because the broader Exception clause below would
            // otherwise report it as a signing error.
            throw ErrorCode.JSON_ERROR.setMsg("json 存储异常");
        } catch (Exception e) {
            throw ErrorCode.SIGN_ERROR.setMsg("签名异常");
        }
    }

    @Override
    public void onSuccess(HttpClientResponse response) {

        if (getCallback() != null) {
            getCallback().onSuccess(response.getBody());
        }
    }

    @Override
    public void onFailure(WebException exception) {
        // Network failures are rethrown rather than passed to the callback, so the caller of the
        // request must handle them.
        throw exception;
    }

    @Override
    public boolean isGet() {
        return true;
    }

    @Override
    public int getPriority() {
        return 10; // 预取号优先级
    }

    @Override
    public boolean needsMobileNetwork() {
        return true;
    }
}
