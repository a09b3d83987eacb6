/*
 * Fetches a phone-number token through the CM carrier SDK. A lazily created singleton reads app
 * credentials at construction, choosing cm1 or cm2 info by the sconfig cmType, and prefetchNumber
 * repeats that read while appId is blank before calling AuthnHelper.getPhoneInfo. The SDK's answer
 * becomes a TokenResult on success or a CM_PREFETCH_FAILED copy on failure, both delivered to the
 * caller's AuthCallback.
 */
package cc.quicklogin.sdk.operator;

import android.content.Context;
import android.text.TextUtils;

import cc.quicklogin.common.exception.WebErrors;
import cc.quicklogin.common.util.Logger;
import cc.quicklogin.sdk.callback.AuthCallback;
import cc.quicklogin.sdk.callback.TokenResult;
import cc.quicklogin.sdk.core.ConfigParser;
import cc.quicklogin.sdk.core.ConfigStore;
import cc.quicklogin.sdk.error.ErrorCode;
import cc.quicklogin.sdk.model.AppCredentials;
import cc.quicklogin.sdk.model.CarrierTypes;
import cc.quicklogin.sdk.open.OperatorType;

import com.cmic.soo.sdk.auth.AuthnHelper;
import com.cmic.soo.sdk.auth.TokenListener;

import org.json.JSONObject;

/**
 * 移动SDK预取号（服务端预取号关闭时使用）：按sconfig的移动类型取cm1或cm2配置中的appId和appKey。
 */
public class CmPreFetcher {

    private static CmPreFetcher instance = null;

    private Context appContext;
    private String appId;
    private String appKey;

    private CmPreFetcher(Context context) {
        this.appContext = context;
        initSdk(context);
    }

    /**
     * The first call's context is kept for the life of the instance; later calls ignore their
     * argument.
     */
    public static CmPreFetcher getInstance(Context context) {
        if (instance == null) {
            instance = new CmPreFetcher(context);
        }
        return instance;
    }

    private void initSdk(Context context) {
        ConfigStore configStore = ConfigStore.getInstance(context);
        CarrierTypes carrierTypes = ConfigParser.parseCarrierTypes(configStore.getSconfigInfo());
        //类型为"1"时取cm1配置，否则取cm2配置
        String cmInfo = carrierTypes != null && "1".equals(carrierTypes.getCmType()) ? configStore.getCm1Info() : configStore.getCm2Info();
        AppCredentials cmAppCredentials = ConfigParser.parseAppInfo(cmInfo);
        // When parsing yields null, appId and appKey keep their previous values, blank on first
        // run, which prefetchNumber treats as not initialized.
        if (cmAppCredentials != null) {
            this.appId = cmAppCredentials.getAppId();
            this.appKey = cmAppCredentials.getAppKey();
        }
    }

    public void prefetchNumber(final AuthCallback authCallback, final int timeout) {
        // Retry picks up credentials that were stored after the instance was built.
        if (TextUtils.isEmpty(appId)) {
            initSdk(this.appContext);
        }
        if (TextUtils.isEmpty(appId)) {
            authCallback.onFailure(ErrorCode.CM_PREFETCH_FAILED.setMsg("移动预取号失败，原因：移动SDK初始化失败"));
            return;
        }
        AuthnHelper.getInstance(appContext).getPhoneInfo(appId, appKey, new TokenListener() {
            @Override
            public void onGetTokenComplete(int code, JSONObject data) {
                Logger.debug("cmcc preGetMobile = " + data);
                // Success needs all three: SDK code 0, non-null data and resultCode 103000; code 0
                // with resultCode 200 goes to the failure branch.
                if (code == 0 && data != null && "103000".equals(data.optString("resultCode"))) {
                    TokenResult tokenResult = new TokenResult();
                    tokenResult.setAccessCode(data.optString("token", ""));
                    tokenResult.setMobile(data.optString("mobile", ""));
                    tokenResult.setOperatorType(OperatorType.CM.getType());
                    tokenResult.setCode(WebErrors.ERROR_CODE_0.getCode());
                    authCallback.onSuccess(tokenResult);
                } else {
                    // Reason is resultCode and resultDesc joined by a comma, e.g. "X,Y", or empty
                    // when data is null.
                    String desc = data == null ? "" : data.optString("resultCode") + "," + data.optString("resultDesc");
                    authCallback.onFailure(ErrorCode.CM_PREFETCH_FAILED.setMsg("移动预取号失败，原因：" + desc));
                }
            }
        }, timeout);
    }
}
