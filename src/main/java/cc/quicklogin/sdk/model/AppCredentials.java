/*
 * Carrier app credentials parsed by ConfigParser.parseAppInfo from a stored ct or cm info string;
 * CmPreFetcher reads only appId and appKey from it.
 */
package cc.quicklogin.sdk.model;

/**
 * 运营商SDK的应用信息（ct1/ct2、cm1/cm2配置）
 */
public class AppCredentials {
    /**
     * A blank appId is taken by CmPreFetcher to mean its SDK setup failed.
     */
    private String appId;
    private String appKey;
    private String packageName;
    private String packageMd5;
    private String appName;
    private String appVersion;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPackageMd5(String packageMd5) {
        this.packageMd5 = packageMd5;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
