package cc.quicklogin.common.exception;

/**
 * SDK异常：错误码加错误信息。
 * setMsg returns a copy with the new message, so the shared constants in WebErrors and ErrorCode
 * keep their own text.
 */
public class WebException extends RuntimeException {
    private final int code;
    private final String msg;

    public WebException(int code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public WebException setMsg(String msg) {
        // The copy captures its stack trace here at the setMsg call, not where the shared constant
        // was built.
        return new WebException(code, msg);
    }

    @Override
    public String toString() {
        return "WebException{code=" + code + ", msg='" + msg + "'}";
    }
}
