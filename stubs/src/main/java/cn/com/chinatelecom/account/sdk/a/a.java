// Stand-in for China Telecom's login SDK (cn.com.chinatelecom.account.sdk.a.a), the inner client that
// TelecomPreFetcher drives by name: a(context, debug, seqId) sets the sequence id, a(listener) sets
// who hears the login reply, a(context) runs the login as an HTTPS request to id6.me and keeps the
// reply's token in a field of type a.e.
package cn.com.chinatelecom.account.sdk.a;

import android.content.Context;

import cn.com.chinatelecom.account.sdk.ResultListener;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class a {
    private static final a instance = new a();
    private String appId;
    private String appKey;
    private String seqId;
    private ResultListener listener;
    private e state;

    public static a a() {
        return instance;
    }

    public void a(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void a(Context context, boolean debug, String seqId) {
        this.seqId = seqId;
    }

    public void a(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * POSTs appId, appKey and seqId (form) to https://id6.me/sdk/login on a background thread; the
     * reply ({"result":0,"msg":...,"data":{"accessCode","authCode","token"}}) goes to the listener
     * and data.token is kept for c().
     */
    public void a(Context context) {
        final ResultListener target = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply = b("login", seqId);
                try {
                    JSONObject data = new JSONObject(reply).optJSONObject("data");
                    state = data == null ? null : new e(data.optString("token", ""));
                } catch (Exception ignored) {
                }
                if (target != null) {
                    target.onResult(reply);
                }
            }
        }, "ctcc-login").start();
    }

    /**
     * One form POST to https://id6.me/sdk/{step}; returns the reply's first line, or
     * {"result":-1,"msg":reason} when the request fails.
     */
    public String b(String step, String seq) {
        try {
            String form = "appId=" + URLEncoder.encode(String.valueOf(appId), "UTF-8")
                    + "&appKey=" + URLEncoder.encode(String.valueOf(appKey), "UTF-8")
                    + (seq == null ? "" : "&seqId=" + URLEncoder.encode(seq, "UTF-8"));
            HttpURLConnection conn = (HttpURLConnection) new URL("https://id6.me/sdk/" + step).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(form.getBytes(StandardCharsets.UTF_8));
            }
            if (conn.getResponseCode() != 200) {
                throw new IllegalStateException("HTTP " + conn.getResponseCode());
            }
            try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                return in.readLine();
            }
        } catch (Exception ex) {
            try {
                return new JSONObject().put("result", -1).put("msg", String.valueOf(ex.getMessage())).toString();
            } catch (Exception ignored) {
                return "{\"result\":-1}";
            }
        }
    }
}
