/*
 * Keeps the SDK's configuration and session values in a preferences store named "quick_login_sdk",
 * reached through one shared instance. Timestamps, flags and numbers go through the plain
 * BasePrefs getters and setters, while most strings are read back with getDecryptedString. Several
 * of those strings also keep an in-memory copy from their setter, which answers when the stored
 * value reads empty. Callers decide on a refresh with needUpdateConfig and should call
 * updateLastUpdateTime after refreshing so the expiry window restarts.
 */
package cc.quicklogin.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import cc.quicklogin.common.util.BasePrefs;

public class ConfigStore extends BasePrefs {

    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance from any
     * thread.
     */
    private static volatile ConfigStore instance = null;
    private ConfigStore(Context ctx) {
        super(ctx,"quick_login_sdk");
    }

    /**
     * Only the Context from the first call builds the store; contexts passed in later calls are
     * ignored.
     */
    public static ConfigStore getInstance(Context ctx) {
        if (instance == null) {
            synchronized (ConfigStore.class) {
                if (instance == null) {
                    instance = new ConfigStore(ctx);
                }
            }
        }
        return instance;
    }

    private final static String CONFIG_INFO_INIT = "config_info_init";
    private final static String CONFIG_VER = "config_version";
    private final static String CONFIG_INFO_EXP = "config_info_exp";
    private final static String FORCE_UPDATE_CONFIG_INFO = "force_update_config_info";
    private final static String CONFIG_INFO_LAST_UPDATE_TIME = "config_info_last_update_time";

    private final static String OPERATOR_INFO = "operator_info";
    private final static String CM_INFO = "cm_info";
    private final static String CU_INFO = "cu_info";
    private final static String CT_INFO = "ct_info";

    private final static String CM1_INFO = "cm1_info";
    private final static String CM2_INFO = "cm2_info";
    private final static String CT1_INFO = "ct1_info";
    private final static String CT2_INFO = "ct2_info";
    private final static String SCONFIG_INFO = "sconfig_Info";

    private final static String CM_PHONE_ID = "cm_phone_id";
    private final static String ON_TYPE = "on_type";
    private final static String CLIENT_VALID = "client_valid";
    private final static String CACHED_TOKEN = "cached_token";


    public long getLastUpdateTime() {
        return getLong(CONFIG_INFO_LAST_UPDATE_TIME);
    }

    /**
     * Expired once now passes the last update time plus getConfigInfoExp minutes; with the default
     * of 10 and a last update at 1,000,000 ms, it turns true after 1,600,000 ms.
     */
    public boolean isConfigExpired() {
        long lastUpdateTime = getLastUpdateTime();
        long cacheTime = TimeUnit.MINUTES.toMillis(getConfigInfoExp());
        long now = System.currentTimeMillis();
        return now > (lastUpdateTime + cacheTime);
    }

    /**
     * Stamps the current time as the start of a new expiry window.
     */
    public void updateLastUpdateTime() {
        putLong(CONFIG_INFO_LAST_UPDATE_TIME, System.currentTimeMillis());
    }

    public void setForceUpdateConfigInfo(boolean force) {
        putBoolean(FORCE_UPDATE_CONFIG_INFO, force);
    }

    /**
     * True when the window has lapsed or the force flag is set; nothing in this class clears the
     * flag, so it stays in effect until setForceUpdateConfigInfo(false) is called.
     */
    public boolean needUpdateConfig(){
        return isConfigExpired() || getBoolean(FORCE_UPDATE_CONFIG_INFO, false);
    }

    public boolean isConfigInit() {
        return getBoolean(CONFIG_INFO_INIT, false);
    }

    public void setConfigInit(boolean init) {
        putBoolean(CONFIG_INFO_INIT, init);
    }

    /**
     * Defaults to 2 when no version has been stored.
     */
    public int getConfigVersion() {
        return getInt(CONFIG_VER,2);
    }

    public void setConfigVersion(int ver) {
        putInt(CONFIG_VER,ver);
    }

    /**
     * Process-local copy from the last setOperatorInfo call; it is lost on restart, so it only
     * covers reads in the same process.
     */
    private String operatorInfo;

    /**
     * Prefers the decrypted stored value and falls back to the field only when that value is null
     * or empty; each info getter below repeats this pattern.
     */
    public String getOperatorInfo() {
        String deStr = getDecryptedString(OPERATOR_INFO);
        return TextUtils.isEmpty(deStr) ?
                operatorInfo : deStr;
    }

    public void setOperatorInfo(String info) {
        this.operatorInfo = info;
        putString(OPERATOR_INFO, info);
    }

    private String cmInfo;

    public String getCmInfo() {
        String deStr = getDecryptedString(CM_INFO);
        return TextUtils.isEmpty(deStr) ?
                cmInfo : deStr;
    }

    public void setCmInfo(String cmInfo) {
        this.cmInfo = cmInfo;
        putString(CM_INFO, cmInfo);
    }


    private String cuInfo;

    public String getCuInfo() {
        String deStr = getDecryptedString(CU_INFO);
        return TextUtils.isEmpty(deStr) ?
                cuInfo : deStr;
    }

    public void setCuInfo(String cuInfo) {
        this.cuInfo = cuInfo;
        putString(CU_INFO, cuInfo);
    }

    private String ctInfo;

    public String getCtInfo() {
        String deStr = getDecryptedString(CT_INFO);
        return TextUtils.isEmpty(deStr) ?
                ctInfo : deStr;
    }

    public void setCtInfo(String ctInfo) {
        this.ctInfo = ctInfo;
        putString(CT_INFO, ctInfo);
    }



    private String cm1Info;

    public String getCm1Info() {
        String deStr = getDecryptedString(CM1_INFO);
        return TextUtils.isEmpty(deStr) ?
                cm1Info : deStr;
    }

    public void setCm1Info(String cm1Info) {
        this.cm1Info = cm1Info;
        putString(CM1_INFO, cm1Info);
    }


    private String cm2Info;

    public String getCm2Info() {
        String deStr = getDecryptedString(CM2_INFO);
        return TextUtils.isEmpty(deStr) ?
                cm2Info : deStr;
    }

    public void setCm2Info(String cm2Info) {
        this.cm2Info = cm2Info;
        putString(CM2_INFO, cm2Info);
    }

    private String ct1Info;

    public String getCt1Info() {
        String deStr = getDecryptedString(CT1_INFO);
        return TextUtils.isEmpty(deStr) ?
                ct1Info : deStr;
    }

    public void setCt1Info(String ct1Info) {
        this.ct1Info = ct1Info;
        putString(CT1_INFO, ct1Info);
    }

    private String ct2Info;

    public String getCt2Info() {
        String deStr = getDecryptedString(CT2_INFO);
        return TextUtils.isEmpty(deStr) ?
                ct2Info : deStr;
    }

    public void setCt2Info(String ct2Info) {
        this.ct2Info = ct2Info;
        putString(CT2_INFO, ct2Info);
    }

    private String sconfigInfo;

    public String getSconfigInfo() {
        String deStr = getDecryptedString(SCONFIG_INFO);
        return TextUtils.isEmpty(deStr) ?
                sconfigInfo : deStr;
    }

    public void setSconfigInfo(String sconfigInfo) {
        this.sconfigInfo = sconfigInfo;
        putString(SCONFIG_INFO, sconfigInfo);
    }

    /**
     * Expiry window in minutes, default 10, used by isConfigExpired.
     */
    public int getConfigInfoExp() {
        return getInt(CONFIG_INFO_EXP,10);
    }

    public void setConfigInfoExp(int exp) {
        putInt(CONFIG_INFO_EXP, exp);
    }


    /**
     * Unlike the info getters, this getter and the client-valid and token getters have no
     * in-memory fallback.
     */
    public String getCmPhoneId() {
        return getDecryptedString(CM_PHONE_ID);
    }

    public void setCmPhoneId(String cmPhoneId) {
        putString(CM_PHONE_ID, cmPhoneId);
    }

    public String getClientValid(){
        return getDecryptedString(CLIENT_VALID);
    }

    public void setClientValid(String clientValid) {
        putString(CLIENT_VALID, clientValid);
    }

    /**
     * Read with the plain getString rather than decrypted, and defaults to "2".
     */
    public String getOnType() {
        return getString(ON_TYPE,"2");
    }

    public void setOnType(String onType) {
        putString(ON_TYPE, onType);
    }

    /**
     * The gateway token kept by TokenRequest; CmAccessRequest sends it back.
     */
    public String getCachedToken() {
        return getDecryptedString(CACHED_TOKEN);
    }

    public void setCachedToken(String token) {
        putString(CACHED_TOKEN, token);
    }
}
