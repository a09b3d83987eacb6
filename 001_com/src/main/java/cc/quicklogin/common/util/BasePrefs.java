package cc.quicklogin.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Every key is stored as its MD5 hex. Strings are stored as AES hex using the fixed generateId()
 * key, so values stay readable across runs.
 */
public abstract class BasePrefs {

    private SharedPreferences prefs2;
    private SharedPreferences.Editor editor;
    private Context context;

    public BasePrefs(Context context, String name) {
        // The two mode flags are added together, which equals OR-ing them because they are
        // distinct bits.
        prefs2 = context.getSharedPreferences(name, Context.MODE_PRIVATE + android.content.Context.MODE_MULTI_PROCESS);
        editor = prefs2.edit();
        this.context = context;
    }

    public void putInt(String key, int value) {
        key = Md5Hasher.md5(key);
        editor.putInt(key, value);
        // apply writes in the background, so a crash right after a put can lose it.
        editor.apply();
    }

    public void putLong(String key, long value) {
        key = Md5Hasher.md5(key);
        editor.putLong(key, value);
        editor.apply();
    }

    public void putBoolean(String key, Boolean isLogin) {
        key = Md5Hasher.md5(key);
        editor.putBoolean(key, isLogin);
        editor.apply();
    }

    public void putString(String key, String value) {
        key = Md5Hasher.md5(key);
        // A null value makes encryptHex fail and store "". The next read then returns the default.
        value = AesCipher.encryptHex(value, Md5Hasher.generateId());
        editor.putString(key, value);
        editor.apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        key = Md5Hasher.md5(key);
        return prefs2.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        key = Md5Hasher.md5(key);
        return prefs2.getInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        key = Md5Hasher.md5(key);
        // Stored empty strings, and failed encryptions, are treated as absent.
        String encrypt = prefs2.getString(key, "");
        if (TextUtils.isEmpty(encrypt)) {
            return defaultValue;
        } else {
            String decrypt = AesCipher.decryptHex(encrypt, Md5Hasher.generateId());
            return decrypt;
        }
    }

    public long getLong(String key) {
        key = Md5Hasher.md5(key);
        return prefs2.getLong(key, 0L);
    }

    public String getDecryptedString(String key) {
        key = Md5Hasher.md5(key);

        String value = prefs2.getString(key, "");
        if (TextUtils.isEmpty(value)) {
            return "";
        } else {
            // A value that fails to decrypt comes back as "".
            return AesCipher.decryptHex(value, Md5Hasher.generateId());
        }
    }
}
