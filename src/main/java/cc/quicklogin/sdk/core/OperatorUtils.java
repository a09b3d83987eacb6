/*
 * Reads the operator type and network type from the JSON that AuthnHelper.getNetworkType returns,
 * defaulting to "-1" and "0" when a key is missing; each call queries it anew.
 */
package cc.quicklogin.sdk.core;

import android.content.Context;

import com.cmic.soo.sdk.auth.AuthnHelper;

import org.json.JSONObject;

public class OperatorUtils {
    public static String getOperatorType(Context ctx) {
        JSONObject networkInfo = AuthnHelper.getInstance(ctx).getNetworkType(ctx);
        return networkInfo.optString("operatorType", String.valueOf(-1));
    }

    public static String getNetworkType(Context ctx) {
        JSONObject networkInfo = AuthnHelper.getInstance(ctx).getNetworkType(ctx);
        return  networkInfo.optString("networkType", "0");
    }
}
