/*
 * Result handed to the app after one-click login: result code, message, operator, carrier tokens,
 * trace id and mobile number, all set through plain setters.
 */
package cc.quicklogin.sdk.open;

/**
 * 一键登录结果
 */
public class LoginInfo {
    private int resultCode;
    private String msg;
    /**
     * A String here while TokenResult holds an int, so values copied from TokenResult need an
     * int-to-String conversion.
     */
    private String operatorType;
    private String accessCode;
    private String authCode;
    private String traceId;
    /**
     * Mobile number as received; this class does no masking or formatting.
     */
    private String mobile;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getOperatorType() {
        return operatorType;
    }

    public void setOperatorType(String operatorType) {
        this.operatorType = operatorType;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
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
}
