/*
 * Mutable holder for one number-fetch result, filled through setters by a fetcher such as
 * CmPreFetcher and read by the caller; status and token have setters only.
 */
package cc.quicklogin.sdk.callback;

/**
 * 取号结果；operatorType为运营商编码（1移动，2联通，3电信）。
 */
public class TokenResult {
    /**
     * Result code; CmPreFetcher sets it from WebErrors.ERROR_CODE_0, so 0 on its success path.
     */
    private int code;
    private String msg;
    private int operatorType;
    private int status;
    /**
     * Carrier token for the number; CmPreFetcher stores the SDK's token field here, or an empty
     * string when that field is absent.
     */
    private String accessCode;
    private String traceId;
    /**
     * Phone number as the carrier returns it; empty string when the CM answer has none.
     */
    private String mobile;
    private String authCode;
    private String token;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getOperatorType() {
        return operatorType;
    }

    public void setOperatorType(int operatorType) {
        this.operatorType = operatorType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
