package cc.quicklogin.common.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * Values go through BasePrefs, so keys are MD5-hashed and strings are AES-encrypted in the
 * "quick_login_common" file.
 */
public class LoginPrefs extends BasePrefs {
    private static LoginPrefs instance;

    private String cachedOaid;
    private String bitlibDeviceId;

    private LoginPrefs(Context context, String name) {
        super(context, name);
    }

    public static LoginPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (LoginPrefs.class) {
                if (instance == null) {
                    instance = new LoginPrefs(context, "quick_login_common");
                }
            }
        }
        return instance;
    }

    public String getImei() {
        return getDecryptedString("login_imei");
    }

    public void setImei(String imei) {
        putString("login_imei", imei);
    }

    public String getOaid() {
        // The in-memory OAID is only set by setOaid. Before that, every call decrypts from
        // storage.
        return cachedOaid == null ? getDecryptedString("miit_oaid") : cachedOaid;
    }

    public void setImsi(String imsi) {
        putString("login_imsi", imsi);
    }

    public String getAuth() {
        return getDecryptedString("auth");
    }

    /**
     * Empty values are ignored, so a stored OAID can never be cleared through this setter.
     */
    public void setOaid(String oaid) {
        if (!TextUtils.isEmpty(oaid)) {
            cachedOaid = oaid;
            putString("miit_oaid", oaid);
        }
    }

    public String getSecurityKey() {
        // If nothing is stored, this returns generateId() without saving it.
        return getString("security_key", Md5Hasher.generateId());
    }

    public void setAuth(String auth) {
        if (!TextUtils.isEmpty(auth)) {
            putString("auth", auth);
        }
    }

    public String getBitlibDeviceId() {
        return TextUtils.isEmpty(bitlibDeviceId) ? getDecryptedString("bitlib_device_id") :
                bitlibDeviceId;
    }

    public void setSecurityKey(String str) {
        putString("security_key", str);
    }

    /**
     * Unlike setOaid and setAuth, this accepts empty values and overwrites the stored one.
     */
    public void setBitlibDeviceId(String bitlibDeviceId) {
        this.bitlibDeviceId = bitlibDeviceId;
        putString("bitlib_device_id", bitlibDeviceId);
    }
}
