package cc.quicklogin.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * SDK持久存储类
 * Every key is stored as its MD5 hex. Strings are stored as AES hex using the fixed generateId()
 * key, so values stay readable across runs.
 */

public abstract class BasePrefs {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private Context context;


    public BasePrefs(Context context, String namespace) {
        prefs = context.getSharedPreferences(namespace, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        editor = prefs.edit();
        this.context = context;
    }


    /**
     * 储存int
     *
     * @param key   - key不会明文保存
     * @param value
     */
    public void putInt(String key, int value) {
        final String md5Key = Md5Hasher.md5(key);

        editor.putInt(md5Key, value);
        // apply writes in the background, so a crash right after a put can lose it.
        editor.apply();
    }

    /**
     * 获取储存的int
     *
     * @param key
     * @param defaultValue
     * @return
     */
    public int getInt(String key, int defaultValue) {
        return prefs.getInt(Md5Hasher.md5(key), defaultValue);
    }

    /**
     * 储存long
     *
     * @param key   - key不会明文保存
     * @param value
     */
    public void putLong(String key, long value) {
        final String md5Key = Md5Hasher.md5(key);

        editor.putLong(md5Key, value);
        editor.apply();
    }

    /**
     * 获取储存的long
     *
     * @param key
     * @return
     */
    public long getLong(String key) {
        return prefs.getLong(Md5Hasher.md5(key), 0);
    }


    /**
     * 储存String
     *
     * @param key   - key不会明文保存
     * @param value - value会经过AES加密后保存
     */
    public void putString(String key, String value) {
        final String md5Key = Md5Hasher.md5(key);

        // A null value makes encryptHex fail and store "". The next read then returns the default.
        String encryptedValue = AesCipher.encryptHex(value, Md5Hasher.generateId());

        editor.putString(md5Key, encryptedValue);
        editor.apply();
    }


    /**
     * 解密保存的字符串
     *
     * @param key
     * @return
     */
    public String getDecryptedString(String key) {
        final String md5Key = Md5Hasher.md5(key);
        final String encryptedValue = prefs.getString(md5Key, "");
        if (TextUtils.isEmpty(encryptedValue)) {
            return "";
        }
        // A value that fails to decrypt comes back as "".
        return AesCipher.decryptHex(encryptedValue,
                Md5Hasher.generateId());
    }

    /**
     * 读取缓存
     *
     * @param key
     * @param defaultValue 默认值
     * @return
     */
    public String getString(String key, String defaultValue) {
        final String md5Key = Md5Hasher.md5(key);

        // Stored empty strings, and failed encryptions, are treated as absent.
        String encryptedValue = prefs.getString(md5Key, "");

        if (TextUtils.isEmpty(encryptedValue)) {
            return defaultValue;
        }
        return AesCipher.decryptHex(encryptedValue, Md5Hasher.generateId());
    }

    /**
     * 储存Boolean
     *
     * @param key   - key不会明文保存
     * @param value - value不加密保存
     */
    public void putBoolean(String key, Boolean value) {
        final String md5Key = Md5Hasher.md5(key);
        editor.putBoolean(md5Key, value);

        editor.apply();
    }

    /**
     * 读取缓存
     *
     * @param key
     * @return
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(Md5Hasher.md5(key), defaultValue);
    }
}
