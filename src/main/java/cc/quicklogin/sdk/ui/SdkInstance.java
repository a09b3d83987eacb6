package cc.quicklogin.sdk.ui;

import android.content.Context;

import cc.quicklogin.sdk.open.AuthUIConfig;
import cc.quicklogin.sdk.open.InitResultListener;

/**
 * 缓存初始化 SDK 有关的信息
 */
public class SdkInstance {

    private static volatile SdkInstance instance;
    private Context context;
    private AuthUIConfig uiConfig;

    /**
     * Only the first call creates the instance (double-checked locking on the volatile field); later
     * calls return it and ignore their context and listener.
     */
    public static SdkInstance getInstance(Context context, InitResultListener listener) {
        if (instance == null) {
            synchronized (SdkInstance.class) {
                if (instance == null) {
                    instance = new SdkInstance(context, listener);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until the two-argument getInstance has run once.
     */
    public static SdkInstance getInstance() {
        return instance;
    }

    /**
     * The listener is accepted but not stored.
     */
    private SdkInstance(Context context, InitResultListener listener) {
        this.context = context;
    }

    public void setUiConfig(AuthUIConfig uiConfig) {
        this.uiConfig = uiConfig;
    }

    public AuthUIConfig getUiConfig() {
        return uiConfig;
    }

    public Context getContext() {
        return context;
    }

}
