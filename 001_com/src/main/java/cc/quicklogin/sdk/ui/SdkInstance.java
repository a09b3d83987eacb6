package cc.quicklogin.sdk.ui;

import android.content.Context;

import cc.quicklogin.sdk.open.AuthUIConfig;
import cc.quicklogin.sdk.open.InitResultListener;

public class SdkInstance {
    private static volatile SdkInstance instance;
    private Context context;
    private AuthUIConfig uiConfig;

    private SdkInstance(Context context, InitResultListener initResultListener) {
        this.context = context;
    }

    /**
     * Returns null until the two-argument overload has run once.
     */
    public static SdkInstance getInstance() {
        return instance;
    }

    /**
     * Double-checked locking on the volatile field; only the first call's context is kept, and
     * later arguments, including every listener, are ignored.
     */
    public static SdkInstance getInstance(Context context, InitResultListener initResultListener) {
        if (instance == null) {
            synchronized (SdkInstance.class) {
                if (instance == null) {
                    instance = new SdkInstance(context, initResultListener);
                }
            }
        }
        return instance;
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
