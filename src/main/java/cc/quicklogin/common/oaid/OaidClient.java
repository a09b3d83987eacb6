/*
 * Loads the id provider class by reflection, builds it with its no-argument constructor and calls
 * its getOAID(Context); a non-empty result goes to the listener once per fetch call.
 */
package cc.quicklogin.common.oaid;

import android.content.Context;
import android.text.TextUtils;

import cc.quicklogin.common.util.Logger;

/**
 * 获取设备的OAID（匿名设备标识符）。
 * Asks the system's id provider for it; a device without one gives no callback.
 */
public class OaidClient {
    private final OaidListener listener;

    public OaidClient(OaidListener listener) {
        this.listener = listener;
    }

    public void fetch(Context context) {
        try {
            Class<?> provider = Class.forName("com.android.id.impl.IdProviderImpl");
            Object oaid = provider.getMethod("getOAID", Context.class).invoke(provider.newInstance(), context);
            if (oaid != null && !TextUtils.isEmpty(oaid.toString()) && listener != null) {
                listener.onOaid(oaid.toString());
            }
        } catch (Throwable e) {
            // Any failure, including the class being absent on the device, is caught as a
            // Throwable and only logged, so the listener hears nothing.
            Logger.debug("oaid 不可用");
        }
    }
}
