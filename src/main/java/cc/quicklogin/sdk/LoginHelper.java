/*
 * Holds the singleton that sets up quick login and turns carrier number prefetches into login
 * results for the app. init builds the instance once. The constructor fetches the OAID on the
 * shared executor, asks for the config when it needs updating, and registers a local broadcast
 * receiver for auth page results. getAccessCode checks the network, SIM and mobile data. It waits
 * on lock until wakeWaiters signals that the config step ended, then starts one or more CM, CT and
 * CU chains. Each chain ends in deliverResult or onError. The shared fields loginResultListener
 * and loginInfo carry the outcome to the listener, either right away or after the auth page
 * broadcasts its result.
 */
package cc.quicklogin.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import cc.quicklogin.common.carrier.Carrier;
import cc.quicklogin.common.exception.ExecutorFactory;
import cc.quicklogin.common.exception.WebErrors;
import cc.quicklogin.common.exception.WebException;
import cc.quicklogin.common.http.HttpClient;
import cc.quicklogin.common.http.NetworkRequester;
import cc.quicklogin.common.http.RequestDispatcher;
import cc.quicklogin.common.http.RequestListener;
import cc.quicklogin.common.oaid.OaidClient;
import cc.quicklogin.common.oaid.OaidListener;
import cc.quicklogin.common.util.DeviceInfo;
import cc.quicklogin.common.util.Logger;
import cc.quicklogin.common.util.LoginPrefs;
import cc.quicklogin.common.util.NetworkChecker;
import cc.quicklogin.sdk.callback.AuthCallback;
import cc.quicklogin.sdk.callback.TokenResult;
import cc.quicklogin.sdk.error.ConfigLoader;
import cc.quicklogin.sdk.error.ErrorCode;
import cc.quicklogin.sdk.model.CarrierTypes;
import cc.quicklogin.sdk.model.PreAuthResult;
import cc.quicklogin.sdk.open.AuthUIConfig;
import cc.quicklogin.sdk.open.InitResultListener;
import cc.quicklogin.sdk.open.LoginAuthActivity;
import cc.quicklogin.sdk.open.LoginInfo;
import cc.quicklogin.sdk.open.LoginResultListener;
import cc.quicklogin.sdk.open.OperatorType;
import cc.quicklogin.sdk.operator.CmPreFetcher;
import cc.quicklogin.sdk.prefetch.PreFetchCallback;
import cc.quicklogin.sdk.prefetch.TelecomPreFetcher;
import cc.quicklogin.sdk.carrier.ChinaMobileAuth;
import cc.quicklogin.sdk.carrier.ChinaTelecomAuth;
import cc.quicklogin.sdk.carrier.ChinaUnicomAuth;
import cc.quicklogin.sdk.carrier.PreAuthRequestBuilder;
import cc.quicklogin.sdk.request.CmAccessRequest;
import cc.quicklogin.sdk.request.InitConfigRequest;
import cc.quicklogin.sdk.precheck.PrecheckRequest;
import cc.quicklogin.sdk.request.ReportRequest;
import cc.quicklogin.sdk.request.TokenRequest;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import cc.quicklogin.sdk.ui.SdkInstance;
import cc.quicklogin.sdk.core.ConfigParser;
import cc.quicklogin.sdk.core.ConfigStore;
import cc.quicklogin.sdk.core.IdGenerator;
import cc.quicklogin.sdk.core.OperatorUtils;

import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录帮助类
 */

public class LoginHelper {

    /**
     * Application context taken in the constructor; every request, preference store and local
     * broadcast manager below is built from it.
     */
    private Context context;
    private ConfigLoader configLoader;
    private String appKey;
    /**
     * Replaced by each getAccessCode call, so only the latest caller's listener gets results,
     * including those of chains started earlier.
     */
    private LoginResultListener loginResultListener;
    /**
     * Written on a successful result before the auth page opens, so the receiver can hand it over
     * when the page reports code 50104; onError overwrites it with error data.
     */
    private LoginInfo loginInfo;
    /**
     * Single sink for every operator chain and for ConfigLoader, which receives the same instance
     * at setCallback.
     */
    private AuthCallback authCallback;
    private OaidClient oaidClient;

    /**
     * Left null when the app key is empty, so the config request outcome is then not reported to
     * anyone.
     */
    private InitResultListener initListener;

    private BroadcastReceiver resultReceiver;
    /**
     * Volatile so the unlocked first check in init sees a fully built instance published by
     * another thread.
     */
    private static volatile LoginHelper instance = null;
    /**
     * One thread shared by all instances: the OAID fetch and every requestOperatorToken run are
     * queued on it and run one after another.
     */
    private static final ScheduledThreadPoolExecutor scheduledExecutor = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(1);
    private static final Random random = new Random();

    /**
     * getAccessCode waits on this monitor for the config step; wakeWaiters notifies it.
     */
    private final Object lock = new Object();

    /**
     * Double-checked locking: only the first call builds the helper; later calls return it and
     * ignore their context, key and listener until destroy clears the field.
     */
    public static LoginHelper init(Context context, String appKey, InitResultListener listener) {
        if (instance == null) {
            synchronized (LoginHelper.class) {
                if (instance == null) {
                    instance = new LoginHelper(context, appKey, listener);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null before init and after destroy.
     */
    public static LoginHelper getInstance() {
        return instance;
    }

    /**
     * Steps run in this order: key check, config loader and callback, OAID fetch in the
     * background, config request, SDK UI instance, then the receiver.
     */
    private LoginHelper(Context context, String appKey, InitResultListener listener) {
        this.context = context.getApplicationContext();
        this.appKey = appKey;
        // An empty app key is reported to the listener; setup still continues, but without the
        // listener, so it is not called a second time when the config request finishes.
        if (TextUtils.isEmpty(appKey)) {
            if (listener != null) {
                Logger.info(ErrorCode.APP_KEY_EMPTY.toString());
                listener.onComplete(false, ErrorCode.APP_KEY_EMPTY.getMsg());
            }
            listener = null;
        }
        this.initListener = listener;
        this.configLoader = ConfigLoader.getInstance();
        ExecutorFactory.getInstance().register(configLoader);

        // Only results with code 0 are handled here, and only when a listener is set; a result
        // with any other code is not passed on by this method.
        authCallback = new AuthCallback() {
            @Override
            public void onSuccess(TokenResult result) {
                if (result != null) {

                    if (result.getCode() == WebErrors.ERROR_CODE_0.getCode()) {

                        if (loginResultListener != null) {
                            loginInfo = new LoginInfo();
                            loginInfo.setResultCode(result.getCode());
                            loginInfo.setMsg(result.getMsg());
                            loginInfo.setAccessCode(result.getAccessCode());
                            loginInfo.setTraceId(result.getTraceId());
                            loginInfo.setOperatorType(Carrier.getCarrierName(result.getOperatorType()));
                            loginInfo.setMobile(result.getMobile());
                            String authCode = result.getAuthCode();

                            if (TextUtils.isEmpty(authCode)) {
                                //随机生成，确保非空。
                                authCode = 1000 + random.nextInt(8999) + "";
                            }
                            // nextInt(8999) yields 0 to 8998, so the fallback code runs from 1000
                            // to 9998 and always has four digits.
                            loginInfo.setAuthCode(authCode);

                            // A JSONException only prints its trace; the report is still sent with
                            // whatever fields were put before the failure.
                            JSONObject reportJsonInfo = new JSONObject();
                            try {
                                reportJsonInfo.put("token", result.getAccessCode());
                                reportJsonInfo.put("trace_id", result.getTraceId());
                                reportJsonInfo.put("operator_type", Carrier.getCarrierName(result.getOperatorType()));
                                reportJsonInfo.put("mobile", result.getMobile());
                                reportJsonInfo.put("key", appKey);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The report has no listener, so its outcome never affects the login
                            // result.
                            ReportRequest reportRequest = new ReportRequest(LoginHelper.this.context, reportJsonInfo, null);
                            RequestDispatcher.getInstance(LoginHelper.this.context).addRequest(reportRequest);

                            // With a UI config set by getAccessCode, the listener is not called
                            // here: the auth page opens instead. The stored loginInfo is delivered
                            // later, when the page broadcasts code 50104. NEW_TASK is required
                            // because the activity is started from the application context.
                            if (SdkInstance.getInstance().getUiConfig() != null) {
                                Intent intent = new Intent(LoginHelper.this.context, LoginAuthActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("mobile", loginInfo.getMobile());
                                intent.putExtra("operatorType", loginInfo.getOperatorType());
                                LoginHelper.this.context.startActivity(intent);
                            } else {
                                loginResultListener.onComplete(loginInfo);
                            }

                        }

                    }
                }
            }

            @Override
            public void onFailure(WebException exception) {
                // Failures go through onError, which wraps the code and message in a LoginInfo for
                // the listener.
                onError(exception);
            }
        };
        configLoader.setCallback(authCallback);

        // The OAID is fetched off the calling thread; any exception is swallowed, which leaves no
        // OAID stored in LoginPrefs.
        if (scheduledExecutor != null) {
            scheduledExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        oaidClient = new OaidClient(new OaidListener() {
                            @Override
                            public void onOaid(String oaid) {
                                Logger.debug("oaid: " + oaid);
                                LoginPrefs.getInstance(LoginHelper.this.context).setOaid(oaid);
                            }

                        });
                        oaidClient.fetch(LoginHelper.this.context);
                    } catch (Exception ignored) {
                    }
                }
            });
        }

        // When no config update is needed, this calls onInitFinished synchronously, so the init
        // listener fires before init returns.
        requestInitConfig();
        SdkInstance.getInstance(this.context, null);
        // Registered last, after the callbacks it relies on exist.
        registerReceiver(this.context);
    }


    public String getAppKey() {
        return appKey;
    }

    private ConfigStore getSettings() {
        return ConfigStore.getInstance(context);
    }

    /**
     * Reports success through onInitFinished, or reports the error and wakes waiters. Both paths
     * end in wakeWaiters, so a getAccessCode call blocked on lock is released either way.
     */
    private void requestInitConfig() {
        if (getSettings().needUpdateConfig()) {
            JSONObject jsonInfo = new JSONObject();
            try {
                jsonInfo.put("key", getAppKey());
            } catch (JSONException ignored) {

            }
            InitConfigRequest configRequest = new InitConfigRequest(context, jsonInfo, new RequestListener() {
                @Override
                public void onSuccess(String response) {
                    onInitFinished();
                }

                @Override
                public void onFailure(WebException exception) {
                    if (initListener != null) {
                        initListener.onComplete(false, exception.getMsg());
                    }
                    wakeWaiters();
                }
            });
            RequestDispatcher.getInstance(context).addRequest(configRequest);
        } else {
            onInitFinished();
        }
    }

    /**
     * With precheck enabled and no cached token, a token request is queued before success is
     * reported; its result is not awaited.
     */
    private void onInitFinished() {
        if (isPrecheckEnabled()) {
            if (TextUtils.isEmpty(getSettings().getCachedToken())) {
                TokenRequest tokenRequest = new TokenRequest(context, null, null);
                RequestDispatcher.getInstance(context).addRequest(tokenRequest);
            }
        }
        if (initListener != null) {
            initListener.onComplete(true, WebErrors.ERROR_CODE_0.getMsg());
        }
        wakeWaiters();
    }

    /**
     * notifyAll only reaches threads already waiting. A signal sent before getAccessCode starts
     * waiting is lost, which is why that method checks isConfigInit again after each wait.
     */
    private void wakeWaiters() {
        synchronized (lock) {
            try {
                lock.notifyAll();
            } catch (Exception e) {
                authCallback.onFailure(ErrorCode.GENERAL_ERROR);
            }
        }
    }

    /**
     * Reads the CM type from the stored config. When the config does not parse, it defaults to
     * true; otherwise it is true only for the value "2". It decides whether the CM number comes
     * from a server request or from CmPreFetcher.
     */
    private boolean isPrecheckEnabled() {
        CarrierTypes carrierTypes = ConfigParser.parseCarrierTypes(getSettings().getSconfigInfo());

        if (carrierTypes == null) {
            return true;
        }
        return carrierTypes.getCmType().equals("2");
    }

    /**
     * The overloads below pass null for the UI config or the operator type, which means no auth
     * page and automatic operator choice.
     */
    public void getAccessCode(LoginResultListener listener, int timeout) {
        getAccessCode(listener, timeout, null, null);
    }

    public void getAccessCode(LoginResultListener listener, int timeout, OperatorType operatorType) {
        getAccessCode(listener, timeout, null, operatorType);
    }

    public void getAccessCode(LoginResultListener listener, int timeout, AuthUIConfig uiConfig) {
        getAccessCode(listener, timeout, uiConfig, null);
    }

    /**
     * Runs on the caller's thread and can block it for up to about six seconds while the config is
     * missing. Failures come back through authCallback.onFailure, not as a return value.
     */
    public void getAccessCode(LoginResultListener listener, int timeout, AuthUIConfig uiConfig, OperatorType operatorType) {
        final long startTime = System.currentTimeMillis();
        if (listener == null) {
            Logger.info("TokenListener 不能为空！");
            return;
        }
        // Stored before the checks so that each early failure below reaches this listener through
        // onError.
        this.loginResultListener = listener;

        if (!NetworkChecker.isNetworkAvailable(context)) {
            authCallback.onFailure(WebErrors.ERROR_CODE_10005);
            return;
        }
        if (!DeviceInfo.getInstance(context).isSimReady()) {
            authCallback.onFailure(WebErrors.ERROR_CODE_10004);
            return;
        }

        // A null result means the data state is unknown; only an explicit false stops the call.
        Boolean isDataOpen = DeviceInfo.getInstance(context).getDataEnabled();
        if (isDataOpen != null && !isDataOpen) {
            authCallback.onFailure(WebErrors.ERROR_CODE_10006);
            return;
        }

        // Timeouts outside 500 to 20000 ms become 5000: for example 300 or 25000 give 5000, while
        // 500 and 20000 are kept.
        if (timeout < 500 || timeout > 20000) {
            timeout = 5000;
        }
        HttpClient.getInstance(context).setTimeout(timeout);

        // The first wait ends after 3 s or on an earlier notify. A second 3 s wait happens only if
        // the config request is still queued in the dispatcher.
        if (!getSettings().isConfigInit()) {
            synchronized (lock) {
                try {
                    lock.wait(3000);
                } catch (InterruptedException e) {
                    authCallback.onFailure(ErrorCode.GENERAL_ERROR);
                }
            }
            if (!getSettings().isConfigInit()) {
                if (RequestDispatcher.getInstance(context).containsRequest("uaid/v2/auth/precheck/config")) {
                    Logger.debug("正在获取配置信息，等待结果");
                    synchronized (lock) {
                        try {
                            lock.wait(3000);
                        } catch (InterruptedException e) {
                            authCallback.onFailure(ErrorCode.GENERAL_ERROR);
                        }
                    }
                }
            }
        }
        // Without a config the failure is reported and no carrier is asked.
        if (!getSettings().isConfigInit()) {
            authCallback.onFailure(ErrorCode.GENERAL_ERROR);
            return;
        }
        // Passing null clears a page config set by an earlier call, so the next success goes
        // straight to the listener.
        SdkInstance.getInstance().setUiConfig(uiConfig);

        if (operatorType != null) {
            switch (operatorType) {
                case CM:
                    requestCmAccessCode(startTime);
                    break;
                case CU:
                    requestCuAccessCode(startTime);
                    break;
                case CT:
                    requestCtAccessCode(startTime);
                    break;
                default:
                    // Reached only for an operator type other than CM, CU or CT.
                    authCallback.onFailure(ErrorCode.GENERAL_ERROR.setMsg("operatorType参数错误"));
                    break;
            }
        } else {
            // With on type "2", exactly one chain starts, chosen by the SIM operator; any SIM type
            // other than CM or CT goes to CU.
            if (getCachedSettings().getOnType().equals("2")) {
                String simOperatorType = OperatorUtils.getOperatorType(context);
                if (simOperatorType.equals(String.valueOf(OperatorType.CM.getType()))) {
                    requestCmAccessCode(startTime);
                } else if (simOperatorType.equals(String.valueOf(OperatorType.CT.getType()))) {
                    requestCtAccessCode(startTime);
                } else {
                    requestCuAccessCode(startTime);
                }
            } else {
                // Otherwise all chains run, and each success calls authCallback, so the listener
                // can be called once per operator that succeeds. CT is skipped in mode "2" because
                // requestCtAccessCode would only start a second CU precheck.
                requestCmAccessCode(startTime);
                if (!getPrecheckMode().equals("2")) {
                    requestCtAccessCode(startTime);
                }
                requestCuAccessCode(startTime);
            }
        }
    }

    /**
     * 请求移动accessCode
     *
     * @param startTime 时间
     */
    private void requestCmAccessCode(final long startTime) {
        if (isPrecheckEnabled()) {
            CmAccessRequest request = new CmAccessRequest(context, null, new RequestListener() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String accessCode = jsonObject.optString("token", "");
                        String mobile = jsonObject.optString("mobile", "");
                        requestOperatorToken(accessCode, mobile, OperatorType.CM, null, startTime);
                    } catch (JSONException e) {
                        authCallback.onFailure(WebErrors.ERROR_CODE_10018.setMsg("移动结果解析异常！"));
                    }

                }

                @Override
                public void onFailure(WebException exception) {
                    authCallback.onFailure(exception);
                }
            });
            RequestDispatcher.getInstance(context).addRequest(request, true);
        } else {
            CmPreFetcher cmPreFetcher = CmPreFetcher.getInstance(context);
            Logger.debug("开始执行CMCC SDK预取号");
            cmPreFetcher.prefetchNumber(new AuthCallback() {
                @Override
                public void onSuccess(TokenResult result) {
                    requestOperatorToken(result.getAccessCode(), result.getMobile(), OperatorType.CM, null, startTime);
                }

                @Override
                public void onFailure(WebException exception) {
                    authCallback.onFailure(exception);
                }
            }, 5000);

        }
    }

    /**
     * 请求电信accessCode
     *
     * @param startTime 时间
     */
    private void requestCtAccessCode(final long startTime) {
        String precheckMode = getPrecheckMode();
        switch (precheckMode) {
            case "2":
                requestCuAccessCode(startTime);
                break;
            case "1":
            case "3":
                TelecomPreFetcher ctPreFetcher = TelecomPreFetcher.getInstance(context);
                ctPreFetcher.prefetchNumber(new AuthCallback() {
                    @Override
                    public void onSuccess(TokenResult result) {
                        requestOperatorToken(result.getAccessCode(), result.getMobile(), OperatorType.CT, result.getAuthCode(), startTime);
                    }

                    @Override
                    public void onFailure(WebException exception) {
                        authCallback.onFailure(exception);
                    }
                }, 5000);
                break;
        }
    }

    /**
     * Returns the CT type from the stored config, or "3" when it does not parse, which selects
     * TelecomPreFetcher in requestCtAccessCode.
     */
    private String getPrecheckMode() {
        CarrierTypes carrierTypes = ConfigParser.parseCarrierTypes(getSettings().getSconfigInfo());
        return carrierTypes == null ? "3" : carrierTypes.getCtType();
    }

    /**
     * 请求联通accessCode
     *
     * @param startTime 时间
     */
    private void requestCuAccessCode(final long startTime) {
        PrecheckRequest precheckRequest = new PrecheckRequest(context, null, new RequestListener() {
            @Override
            public void onSuccess(String response) {
                String accessCode;
                String mobile;
                OperatorType operatorType = null;
                Logger.debug("\n 耗时：" + (System.currentTimeMillis() - startTime) + "毫秒");
                if (TextUtils.isEmpty(response)) {
                    throw ErrorCode.GENERAL_ERROR.setMsg("预取号失败，预取号返回结果为空");
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    if ("0".equals(code)) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        if (dataObject != null) {
                            accessCode = dataObject.optString("accessCode");
                            mobile = dataObject.optString("mobile");
                            String optOperatorType = dataObject.optString("operatorType");
                            switch (optOperatorType) {
                                case "CM":
                                    operatorType = OperatorType.CM;
                                    break;
                                case "CU":
                                    operatorType = OperatorType.CU;
                                    break;
                                case "CT":
                                    operatorType = OperatorType.CT;
                                    break;
                            }
                        } else {
                            throw ErrorCode.GENERAL_ERROR.setMsg("预取号失败，无数据返回");
                        }
                    } else {
                        throw ErrorCode.GENERAL_ERROR.setMsg("预取号失败，无结果返回");

                    }
                } catch (JSONException e) {
                    throw ErrorCode.GENERAL_ERROR.setMsg("预取号失败，json解析异常");
                }

                if (operatorType == null) {
                    throw ErrorCode.GENERAL_ERROR.setMsg("预取号失败，无法确定当前运营商");
                }

                // A CM answer is dropped here; CM numbers reach the caller only through
                // requestCmAccessCode.
                if (operatorType == OperatorType.CM) return;

                // A CT answer is forwarded only in mode "2", with "2" appended to the access code:
                // for example "abc" becomes "abc2". In the other modes, CT results come from
                // TelecomPreFetcher instead.
                if (operatorType == OperatorType.CT) {
                    String precheckMode = getPrecheckMode();
                    if (precheckMode.equals("2")) {
                        requestOperatorToken(accessCode + "2", mobile, operatorType, null, startTime);
                    }
                } else {
                    requestOperatorToken(accessCode, mobile, operatorType, null, startTime);
                }
            }

            @Override
            public void onFailure(WebException exception) {
            }
        });
        RequestDispatcher.getInstance(context).addRequest(precheckRequest, true);
    }

    /**
     * 联通直接返回结果，其他运营商在线程池中进行认证。
     */
    private void requestOperatorToken(final String accessCode, final String mobile, final OperatorType operatorType, final String authCode, final long startTime) {
        if (operatorType == OperatorType.CU) {
            deliverResult(OperatorType.CU.getType(), accessCode, null, mobile, authCode);
            return;
        }

        scheduledExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final PreAuthResult preAuthResult = PreAuthRequestBuilder.buildPreRequest(context, appKey, operatorType);
                PreFetchCallback callback = new PreFetchCallback() {

                    @Override
                    public void onResult(OperatorType operatorType, int code, String msg, String token) {
                        Logger.debug("运营商：" + operatorType + "，耗时：" + "\n 耗时：" + (System.currentTimeMillis() - startTime) + "毫秒");
                        switch (operatorType) {
                            case CM:
                                if (code == 0) {
                                    deliverResult(OperatorType.CM.getType(), accessCode, token, mobile, authCode);
                                } else {
                                    // The failure is recorded only in preAuthResult, which is not
                                    // read after this; the caller still gets a success result
                                    // without a token.
                                    preAuthResult.setCmCode(1);
                                    preAuthResult.setCmMsg(msg);
                                    deliverResult(OperatorType.CM.getType(), accessCode, null, mobile, authCode);
                                }
                                break;

                            case CU:
                                if (code == 0) {
                                    deliverResult(OperatorType.CU.getType(), accessCode, token, mobile, authCode);

                                } else {
                                    preAuthResult.setCuCode(1);
                                    preAuthResult.setCuMsg(msg);
                                    deliverResult(OperatorType.CU.getType(), accessCode, null, mobile, authCode);
                                }
                                break;

                            case CT:
                                if (code == 0) {
                                    deliverResult(OperatorType.CT.getType(), accessCode, token, mobile, authCode);
                                } else {
                                    preAuthResult.setCtCode(1);
                                    preAuthResult.setCtMsg(msg);
                                    deliverResult(OperatorType.CT.getType(), accessCode, null, mobile, authCode);
                                }
                                break;

                        }
                    }
                };
                Logger.debug("operatorInfo==" + preAuthResult);
                // A missing request only records code 1 and a message; no result is delivered for
                // that carrier.
                if (preAuthResult.getCmRequest() != null) {
                    ChinaMobileAuth authMobile = new ChinaMobileAuth();
                    authMobile.execute(context, preAuthResult.getCmRequest(), callback);
                } else {
                    preAuthResult.setCmCode(1);
                    preAuthResult.setCmMsg("暂不支持中国移动");
                }

                if (preAuthResult.getCuRequest() != null) {
                    ChinaUnicomAuth authUnicom = new ChinaUnicomAuth();
                    authUnicom.execute(context, preAuthResult.getCuRequest(), callback);
                } else {
                    preAuthResult.setCuCode(1);
                    preAuthResult.setCuMsg("暂不支持中国联通");
                }

                if (preAuthResult.getCtRequest() != null) {
                    ChinaTelecomAuth authTelecom = new ChinaTelecomAuth();
                    authTelecom.execute(context, preAuthResult.getCtRequest(), callback);
                } else {
                    preAuthResult.setCtCode(1);
                    preAuthResult.setCtMsg("暂不支持中国电信");
                }

            }
        });
    }

    /**
     * Every result built here carries success code 0 and status 1. The trace id is derived from
     * the token and mobile, so a null token from a failed auth still yields a result.
     */
    private void deliverResult(int operatorType, final String accessCode, String token, String mobile, String authCode) {
        TokenResult result = new TokenResult();
        result.setCode(WebErrors.ERROR_CODE_0.getCode());
        result.setMsg(WebErrors.ERROR_CODE_0.getMsg());
        result.setOperatorType(operatorType);
        result.setStatus(1);
        result.setAccessCode(accessCode);
        result.setTraceId(IdGenerator.generateTraceId(token, mobile));
        result.setMobile(mobile);
        result.setAuthCode(authCode);

        authCallback.onSuccess(result);
    }

    /**
     * Maps the page's "code" extra to outcomes: 50102 and 50103 become user cancel errors, 50106 a
     * page error, 50107 a security error, and 50104 delivers the stored loginInfo. A missing extra
     * reads as -1, and other codes are ignored.
     */
    private void registerReceiver(Context context) {
        resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                if (intent != null) {
                    switch (intent.getIntExtra("code", -1)) {
                        case 50102:
                            onError(ErrorCode.USER_CANCEL);
                            break;
                        case 50103: //其他方式登录
                            onError(ErrorCode.USER_CANCEL.setMsg("用户切换其他登录方式"));
                            break;
                        case 50106:
                            onError(ErrorCode.AUTH_PAGE_ERROR);
                            break;
                        case 50104: //登录成功
                            if (loginResultListener != null) {
                                // loginInfo is null if no success arrived before the page reported
                                // 50104, which is then reported as an error.
                                if (loginInfo != null) {
                                    loginResultListener.onComplete(loginInfo);
                                } else {
                                    onError(ErrorCode.GENERAL_ERROR.setMsg("预取号获取信息失败！"));
                                }
                            } else {
                                Logger.logWarn("监听未设置");
                            }
                            break;
                        case 50107:
                            onError(ErrorCode.SECURITY_ERROR.setMsg("尝试隐藏关键信息"));
                            break;

                    }
                }
            }
        };
        IntentFilter iFilter = new IntentFilter();
        // Only this action is received. finishAuthActivity sends a different action, so the helper
        // does not receive its own close request.
        iFilter.addAction("cc.bitlib.quicklogin.MAIN_ACTION");
        LocalBroadcastManager.getInstance(context).registerReceiver(resultReceiver, iFilter);
    }

    /**
     * The error LoginInfo has only a code and message; it replaces any success info stored
     * earlier.
     */
    private void onError(WebException exception) {
        if (loginResultListener != null) {
            loginInfo = new LoginInfo();
            loginInfo.setResultCode(exception.getCode());
            loginInfo.setMsg(exception.getMsg());
            loginResultListener.onComplete(loginInfo);
            // Error 10017 also releases the network, unregisters the receiver and drops the
            // singleton, so later auth page broadcasts reach only a helper from a new init.
            if (exception.getCode() == WebErrors.ERROR_CODE_10017.getCode()) {
                destroy();
            }
        } else {
            Logger.logWarn("监听未设置");
        }
    }

    // 关闭授权页面
    public void finishAuthActivity() {
        Intent intent = new Intent();
        intent.setAction("cc.bitlib.quicklogin.LOGIN_ACTION");
        intent.putExtra("code", 50101);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Releases the network, unregisters the page receiver and drops the singleton, so a new init
     * call builds a helper that registers the receiver again.
     */
    public void destroy() {
        // The helper object itself remains usable by anyone still holding it, but its receiver no
        // longer gets page broadcasts.
        NetworkRequester.getInstance(context).releaseNetwork();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(resultReceiver);
        instance = null;
    }

    /**
     * Turns on Logger output globally, not just for this helper; there is no matching call here to
     * turn it off.
     */
    public void setDebug() {
        Logger.setEnabled(true);
    }

    /**
     * Returns the same ConfigStore as getSettings.
     */
    private ConfigStore getCachedSettings() {
        return ConfigStore.getInstance(context);
    }
}
