/*
 * Collects per-carrier state for one prefetch attempt: the request built for each of CM, CT and
 * CU, and the code and message recorded when that carrier fails; a request field stays null until
 * set.
 */
package cc.quicklogin.sdk.model;

/**
 * 三家运营商的预取号请求，以及各运营商认证失败时记下的码与信息。
 */
public class PreAuthResult {
    private CarrierRequest cmRequest;
    private CarrierRequest ctRequest;
    private CarrierRequest cuRequest;
    /**
     * Codes default to 0 and messages to null until a failure is recorded, so toString shows 0 and
     * null for carriers that did not fail or were not tried.
     */
    private int cmCode;
    private String cmMsg;
    private int ctCode;
    private String ctMsg;
    private int cuCode;
    private String cuMsg;

    public CarrierRequest getCmRequest() {
        return cmRequest;
    }

    public void setCmRequest(CarrierRequest cmRequest) {
        this.cmRequest = cmRequest;
    }

    public CarrierRequest getCtRequest() {
        return ctRequest;
    }

    public void setCtRequest(CarrierRequest ctRequest) {
        this.ctRequest = ctRequest;
    }

    public CarrierRequest getCuRequest() {
        return cuRequest;
    }

    public void setCuRequest(CarrierRequest cuRequest) {
        this.cuRequest = cuRequest;
    }

    public void setCmCode(int cmCode) {
        this.cmCode = cmCode;
    }

    public void setCmMsg(String cmMsg) {
        this.cmMsg = cmMsg;
    }

    public void setCtCode(int ctCode) {
        this.ctCode = ctCode;
    }

    public void setCtMsg(String ctMsg) {
        this.ctMsg = ctMsg;
    }

    public void setCuCode(int cuCode) {
        this.cuCode = cuCode;
    }

    public void setCuMsg(String cuMsg) {
        this.cuMsg = cuMsg;
    }

    @Override
    public String toString() {
        // Prints only codes and messages, leaving the three requests out.
        return "PreAuthResult{cmCode=" + cmCode + ", cmMsg=" + cmMsg + ", ctCode=" + ctCode + ", ctMsg=" + ctMsg
                + ", cuCode=" + cuCode + ", cuMsg=" + cuMsg + "}";
    }
}
