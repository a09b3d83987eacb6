/*
 * Keeps the SDK's login values, IMEI, IMSI, OAID, an auth string, a security key and a bitlib
 * device id, in one preferences file through a lazily created singleton. Reads go through
 * getDecryptedString or getString and writes through putString, so each value is stored encrypted.
 * OAID and the bitlib device id also keep an in-memory copy that is checked before the file.
 */
package cc.quicklogin.common.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * SDK持久存储类
 * Values go through BasePrefs, so keys are MD5-hashed and strings are AES-encrypted in the
 * "quick_login_common" file.
 */
public class LoginPrefs extends BasePrefs {
    /**
     * Volatile for the double-checked creation in getInstance; only the first caller's context is
     * kept.
     */
    private static volatile LoginPrefs instance = null;

    /**
     * 缓存的oaid
     */
    private String cachedOaid;

    /**
     * Memory copy set by setBitlibDeviceId; while it is empty or null the getter reads the file
     * instead.
     */
    private String bitlibDeviceId;

    private LoginPrefs(Context context, String namespace) {
        super(context, namespace);
    }

    public static LoginPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (LoginPrefs.class) {
                if (instance == null) {
                    instance = new LoginPrefs(context,
                            "quick_login_common");
                }
            }
        }
        return instance;
    }


    /**
     * 获取本次应用保存的imei
     *
     * @return imei号
     */
    public String getImei() {
        // Returns "" when nothing was saved, which fetchImei treats as a miss.
        return getDecryptedString("login_imei");
    }

    /**
     * 设置本次应用保存的imei
     *
     * @param imei
     */
    public void setImei(String imei) {
        putString("login_imei", imei);
    }


    /**
     * 设置本次应用保存的imsi
     *
     * @param imsi
     */
    public void setImsi(String imsi) {
        putString("login_imsi", imsi);
    }

    /**
     * An empty or null OAID is ignored, so a blank value never replaces a stored one.
     */
    public void setOaid(String oaid) {
        if (!TextUtils.isEmpty(oaid)) {
            cachedOaid = oaid;
            putString("miit_oaid", oaid);
        }
    }

    public String getOaid() {
        // Once setOaid has run in this process the memory copy wins and the file is not read;
        // before that an unsaved key gives "".
        return cachedOaid != null ? cachedOaid : getDecryptedString("miit_oaid");
    }

    public void setAuth(String auth) {
        if (TextUtils.isEmpty(auth)) {
            return;
        }
        putString("auth", auth);
    }

    public String getAuth() {
        return getDecryptedString("auth");
    }

    public String getSecurityKey() {
        // With no stored key this returns Md5Hasher.generateId(), the same value BasePrefs uses to
        // encrypt strings; the default is not written back.
        return getString("security_key", Md5Hasher.generateId());
    }

    public void setSecurityKey(String key) {
        putString("security_key", key);
    }

    public String getBitlibDeviceId() {
        return TextUtils.isEmpty(bitlibDeviceId) ? getDecryptedString("bitlib_device_id") : bitlibDeviceId;
    }

    /**
     * There is no empty check here, unlike setOaid and setAuth, so an empty value is stored and
     * the getter then falls back to the file.
     */
    public void setBitlibDeviceId(String bitlibDeviceId) {
        this.bitlibDeviceId = bitlibDeviceId;
        putString("bitlib_device_id", bitlibDeviceId);
    }
}
