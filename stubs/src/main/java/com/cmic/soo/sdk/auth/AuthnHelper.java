// Stand-in for China Mobile's login SDK entry point (com.cmic.soo.sdk.auth.AuthnHelper): the SIM's
// carrier from the device, and the number pre-fetch as one HTTPS request to China Mobile's host
// (verify.cmpassport.com, answered by the stand-in server in stubs/).
package com.cmic.soo.sdk.auth;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.cmic.soo.sdk.AuthThemeConfig;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AuthnHelper {
    private static AuthnHelper instance;
    private Context context;

    private AuthnHelper(Context context) {
        this.context = context;
    }

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper(context);
        } else if (instance.context == null) {
            instance.context = context;
        }
        return instance;
    }

    /**
     * {"operatorType": "1" China Mobile, "2" China Unicom, "3" China Telecom} from the SIM's
     * MCC+MNC; no entry when the SIM's carrier is unknown.
     */
    public JSONObject getNetworkType(Context context) {
        JSONObject result = new JSONObject();
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String mccMnc = tm == null ? "" : String.valueOf(tm.getSimOperator());
            switch (mccMnc) {
                case "46000": case "46002": case "46004": case "46007": case "46008":
                    result.put("operatorType", "1");
                    break;
                case "46001": case "46006": case "46009":
                    result.put("operatorType", "2");
                    break;
                case "46003": case "46005": case "46011":
                    result.put("operatorType", "3");
                    break;
                default:
                    break;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * POSTs {"appId", "appKey"} as JSON to https://verify.cmpassport.com/sdk/preGetMobile on a
     * background thread and gives the listener 0 and the reply ({"resultCode":"103000","resultDesc",
     * "token","mobile"} on success), or -1 and {"resultCode":"-1","resultDesc":reason} when the
     * request fails.
     */
    public void getPhoneInfo(final String appId, final String appKey, final TokenListener listener, final int timeout) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply;
                int code = 0;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL("https://verify.cmpassport.com/sdk/preGetMobile").openConnection();
                    conn.setConnectTimeout(timeout);
                    conn.setReadTimeout(timeout);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream os = conn.getOutputStream()) {
                        os.write(new JSONObject().put("appId", appId).put("appKey", appKey).toString().getBytes(StandardCharsets.UTF_8));
                    }
                    if (conn.getResponseCode() != 200) {
                        throw new IllegalStateException("HTTP " + conn.getResponseCode());
                    }
                    try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                        reply = new JSONObject(in.readLine());
                    }
                } catch (Exception e) {
                    code = -1;
                    reply = new JSONObject();
                    try {
                        reply.put("resultCode", "-1").put("resultDesc", String.valueOf(e.getMessage()));
                    } catch (Exception ignored) {
                    }
                }
                listener.onGetTokenComplete(code, reply);
            }
        }, "cmcc-prefetch").start();
    }

    /**
     * The theme of China Mobile's own pages (ClauseDialog); this stand-in has only the unconfigured
     * one.
     */
    public AuthThemeConfig getAuthThemeConfig() {
        return new AuthThemeConfig();
    }
}
