/*
 * Prefetches a phone-number token through the CtAuth account SDK and reports it to an AuthCallback
 * as a TokenResult. A lazily created singleton reads stored configuration to pick credentials and
 * a bizType, then initialises CtAuth with them; prefetchNumber repeats that setup when no appId
 * was found. After a successful pre-login, it passes a fresh sequence id to the SDK and registers
 * a second listener. That listener combines the reply's accessCode and authCode with a token read
 * from the SDK instance's fields. Every failure reaches onFailure as CT_PREFETCH_FAILED with a
 * reason message.
 */
package cc.quicklogin.sdk.prefetch;

import android.content.Context;
import android.text.TextUtils;

import cc.quicklogin.common.exception.WebErrors;
import cc.quicklogin.common.util.Logger;
import cc.quicklogin.sdk.error.ErrorCode;
import cc.quicklogin.sdk.callback.AuthCallback;
import cc.quicklogin.sdk.callback.TokenResult;
import cc.quicklogin.sdk.core.ConfigParser;
import cc.quicklogin.sdk.core.ConfigStore;
import cc.quicklogin.sdk.model.AppCredentials;
import cc.quicklogin.sdk.model.CarrierTypes;
import cc.quicklogin.sdk.open.OperatorType;

import cn.com.chinatelecom.account.sdk.CtAuth;
import cn.com.chinatelecom.account.sdk.ResultListener;

import java.lang.reflect.Field;
import java.util.UUID;

import org.json.JSONObject;

public class TelecomPreFetcher {

    /**
     * Holds the Context from the first getInstance call; later calls ignore their Context
     * argument.
     */
    private static TelecomPreFetcher instance = null;

    private Context appContext;
    /**
     * Empty or null means initSdk found no usable credentials, and prefetchNumber uses this to
     * decide whether to retry the setup.
     */
    private String appId;

    private String appKey;
    /**
     * Appended to the returned accessCode. It is "1" when ct1 credentials are chosen and "3" for
     * ct2, including the default case with no type config.
     */
    private String bizType = "3";

    private TelecomPreFetcher(Context context) {
        this.appContext = context;

        //初始化sdk
        initSdk(context);
    }

    public static TelecomPreFetcher getInstance(Context context) {
        if (instance == null) {
            instance = new TelecomPreFetcher(context);
        }
        return instance;
    }

    /**
     * Chooses ct1 credentials only when the parsed carrier types report ctType "1", and ct2 when
     * there is no type config or ctType has any other value. For example, ctType "1" sets bizType
     * to 1 and initialises CtAuth with ct1's appId and appKey, while a null parse falls back to
     * ct2 with bizType 3. If the credentials fail to parse, appId keeps its previous value and
     * CtAuth is not initialised, although bizType has already been set.
     */
    private void initSdk(Context context) {

        ConfigStore configStore = ConfigStore.getInstance(context);
        CarrierTypes carrierTypes = ConfigParser.parseCarrierTypes(configStore.getSconfigInfo());
        if(carrierTypes == null){
            //未获取到类型配置时，默认取ct2配置中的appId和appKey
            String ctInfo = configStore.getCt2Info();
            bizType = "3";
            AppCredentials ctAppCredentials = ConfigParser.parseAppInfo(ctInfo);
            if (ctAppCredentials != null) {
                this.appId = ctAppCredentials.getAppId();
                this.appKey = ctAppCredentials.getAppKey();
                CtAuth.getInstance().init(context, appId, appKey, true);
            }
        }else {
            //根据类型配置选择ct1或ct2配置
            String cct = "0";
            // cct only mirrors ctType so the branch below can pick ct1 or ct2.
            if(carrierTypes.getCtType().equals("1")){
                cct = "1";
            }else {
                cct = "0";
            }
            if (cct.equals("1")) {
                String ctInfo = configStore.getCt1Info();
                bizType = "1";
                AppCredentials ctAppCredentials = ConfigParser.parseAppInfo(ctInfo);
                if (ctAppCredentials != null) {
                    this.appId = ctAppCredentials.getAppId();
                    this.appKey = ctAppCredentials.getAppKey();
                    CtAuth.getInstance().init(context, appId, appKey, true);
                }
            } else {
                String ctInfo = configStore.getCt2Info();
                bizType = "3";
                AppCredentials ctAppCredentials = ConfigParser.parseAppInfo(ctInfo);
                if (ctAppCredentials != null) {
                    this.appId = ctAppCredentials.getAppId();
                    this.appKey = ctAppCredentials.getAppKey();
                    CtAuth.getInstance().init(context, appId, appKey, true);
                }
            }
        }


    }

    /**
     * Delivers its outcome through authCallback from inside the SDK listeners, two levels deep,
     * rather than through a return value.
     */
    public void prefetchNumber(final AuthCallback authCallback,
                               final int timeout) {
        // Repeats the configuration step in case credentials were not available when the singleton
        // was built.
        if (TextUtils.isEmpty(appId)) {
            initSdk(this.appContext);
        }

        if (TextUtils.isEmpty(appId)) {
            // Reached when both the constructor and the retry found no credentials; no SDK call is
            // made.
            authCallback.onFailure(ErrorCode.CT_PREFETCH_FAILED.setMsg("电信预取号失败，原因：电信SDK初始化失败，请检查是否开通了电信一键登录权限。"));
        } else {

            // First step is a pre-login whose JSON reply must have result "0" to continue. Any
            // other result, or JSON that cannot be parsed, becomes a failure whose reason includes
            // the result and msg.
            CtAuth.getInstance().requestPreLogin(null, new ResultListener() {
                @Override
                public void onResult(String response) {

                    try {
                        Logger.debug("ctcc preLogin = " + response);
                        JSONObject jsonObject = new JSONObject(response);
                        String result = jsonObject.optString("result", "-1");
                        String msg = jsonObject.optString("msg", "");
                        if ("0".equals(result)) {
                            //获取accessCode
                            String seqId = UUID.randomUUID().toString();
                            try {
                                seqId = UUID.nameUUIDFromBytes((seqId + System.currentTimeMillis() + Math.random()).getBytes("utf8")).toString();
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                            if (!TextUtils.isEmpty(seqId)) {
                                seqId = seqId.replace("-", "");
                            }

                            // Three calls on the same SDK instance follow in order: this one with
                            // the context, false and the sequence id; the listener registration;
                            // then the context-only call.
                            cn.com.chinatelecom.account.sdk.a.a.a().a(appContext, false, seqId);

                            cn.com.chinatelecom.account.sdk.a.a.a().a(new ResultListener() {
                                @Override
                                public void onResult(String response) {

                                    try {
                                        Logger.debug("ctcc login = " + response);
                                        JSONObject jsonObject = new JSONObject(response);
                                        // In the second reply, result "0" with a data object means
                                        // success. Result "0" without data fails with only msg as
                                        // the reason.
                                        String result = jsonObject.optString("result", "-1");
                                        String msg = jsonObject.optString("msg", "");
                                        if ("0".equals(result)) {
                                            JSONObject data = jsonObject.optJSONObject("data");
                                            if (data != null) {

                                                cn.com.chinatelecom.account.sdk.a.a sdkInstance = cn.com.chinatelecom.account.sdk.a.a.a();
                                                String mobileToken = "";

                                                //通过反射读取SDK内部对象中的token
                                                Field[] fields = sdkInstance.getClass().getDeclaredFields();

                                                // Scans the declared fields of the SDK instance's
                                                // class for those whose type is a.e and takes the
                                                // first non-empty value returned by c(). Null fields
                                                // and access failures are skipped. If no value is
                                                // non-empty, the last one read is kept, and
                                                // mobileToken stays "" if no such field holds an
                                                // object.
                                                for (Field field : fields) {
                                                    if ("cn.com.chinatelecom.account.sdk.a.e".equals(field.getType().getName())) {
                                                        // Lets field.get read the value even when the field
                                                        // is private.
                                                        field.setAccessible(true);
                                                        try {
                                                            cn.com.chinatelecom.account.sdk.a.e statInfo = (cn.com.chinatelecom.account.sdk.a.e) field.get(sdkInstance);
                                                            if (statInfo != null) {
                                                                mobileToken = statInfo.c();

                                                                if (!TextUtils.isEmpty(mobileToken)) {
                                                                    break;
                                                                }
                                                            }
                                                        } catch (IllegalAccessException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }

                                                String accessCode = data.optString("accessCode", "");

                                                TokenResult tokenResult = new TokenResult();
                                                // For example, accessCode "abc" obtained with ct2
                                                // credentials is returned as "abc3".
                                                tokenResult.setAccessCode(accessCode + bizType);
                                                tokenResult.setToken(mobileToken);
                                                tokenResult.setAuthCode(data.optString("authCode",""));
                                                tokenResult.setOperatorType(OperatorType.CT.getType());
                                                tokenResult.setCode(WebErrors.ERROR_CODE_0.getCode());
                                                authCallback.onSuccess(tokenResult);
                                            } else {
                                                authCallback.onFailure(ErrorCode.CT_PREFETCH_FAILED.setMsg("电信预取号失败，原因：" + msg));
                                            }
                                        } else {
                                            // Result -6 sets the stored config's force-update
                                            // flag, then reports the failure like any other code.
                                            if ("-6".equals(result)) {
                                                ConfigStore.getInstance(appContext).setForceUpdateConfigInfo(true);
                                            }
                                            authCallback.onFailure(ErrorCode.CT_PREFETCH_FAILED.setMsg("电信预取号失败，原因：" + result + "," + msg));
                                        }
                                    } catch (Exception e) {
                                        // Covers JSON parsing and anything thrown while building
                                        // the result; the failure reason carries the exception
                                        // message.
                                        e.printStackTrace();
                                        authCallback.onFailure(ErrorCode.CT_PREFETCH_FAILED.setMsg("电信预取号失败，原因：" + e.getMessage()));
                                    }


                                }
                            });
                            // Called after the listener is registered; whatever that listener
                            // receives becomes the final outcome.
                            cn.com.chinatelecom.account.sdk.a.a.a().a(appContext);

                        } else {
                            // The pre-login was rejected, so the second step never starts.
                            authCallback.onFailure(ErrorCode.CT_PREFETCH_FAILED.setMsg("电信预取号失败，原因：" + result + "," + msg));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        authCallback.onFailure(ErrorCode.CT_PREFETCH_FAILED.setMsg("电信预取号失败，原因：" + e.getMessage()));
                    }

                }
            });
        }

    }
}
