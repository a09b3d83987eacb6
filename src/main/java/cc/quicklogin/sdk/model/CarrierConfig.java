/*
 * Plain value holder for one carrier's gateway settings and RSA key pair; setters store strings as
 * given and every getter returns its field without reading the slot argument, so getX(0) and
 * getX(3) return the same value.
 */
package cc.quicklogin.sdk.model;

/**
 * 运营商配置（由ConfigParser.parseInitParams解析）。
 * The int argument of the getters names the carrier slot: 0 CM, 1 CT, 2 CU, 3 CU precheck; each
 * config holds one carrier's values, so the slot only says which one the caller expects.
 */
public class CarrierConfig {
    private String appId;
    private String appKey;
    private String businessType;
    private String clientType;
    private String version;
    private String format;
    private String callback;
    /**
     * Private key string for this carrier; stored and returned unchanged, with no parsing or
     * validation here.
     */
    private String privateKey;
    private String publicKey;

    /**
     * Slot is ignored: getAppId(1) on a config filled with CM values still returns the CM appId.
     */
    public String getAppId(int slot) {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Like getAppId, returns the stored appKey whatever slot is passed.
     */
    public String getAppKey(int slot) {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getBusinessType(int slot) {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getClientType(int slot) {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getVersion(int slot) {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getFormat(int slot) {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getCallback(int slot) {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public String getPrivateKey(int slot) {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getPublicKey(int slot) {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
}
