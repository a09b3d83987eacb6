/*
 * Stores the raw cmType and ctType strings exactly as parsed; no defaults are applied here, so
 * CmPreFetcher treats a null cmType like any value other than "1" and uses cm2.
 */
package cc.quicklogin.sdk.model;

/**
 * sconfig中的运营商取号方式：cmType（默认"2"，"2"为服务端预取号）与ctType（默认"3"，"2"走联通预取号，
 * "1"/"3"走电信SDK，"1"用ct1配置）。
 */
public class CarrierTypes {
    private String cmType;
    private String ctType;

    public String getCmType() {
        return cmType;
    }

    public void setCmType(String cmType) {
        this.cmType = cmType;
    }

    public String getCtType() {
        return ctType;
    }

    public void setCtType(String ctType) {
        this.ctType = ctType;
    }
}
