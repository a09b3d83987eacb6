/*
 * Describes one API call for RequestDispatcher and HttpClient. Subclasses must supply isGet and
 * the onSuccess and onFailure handlers, and may override the host, headers, priority, form
 * encoding and the need for a cellular network. The dispatcher orders requests by getPriority and
 * calls prepare before sending. HttpClient then builds the call from getUrl, getHost, getHeaders
 * and getPayload.
 */
package cc.quicklogin.common.http;

import android.content.Context;

import cc.quicklogin.common.exception.WebException;
import cc.quicklogin.common.util.LoginPrefs;

import java.util.Map;

import org.json.JSONObject;

public abstract class ApiRequest {
    public Context context;
    private String path;
    private JSONObject params;
    private RequestListener callback;
    private Object body;
    private boolean interrupted;

    protected ApiRequest(Context ctx, String path, JSONObject params, RequestListener callback) {
        this.context = ctx;
        this.path = path;
        this.params = params;
        this.callback = callback;
    }

    protected LoginPrefs getSharedStore() {
        return LoginPrefs.getInstance(context);
    }


    public boolean needsMobileNetwork() {
        return false;
    }

    public boolean isFormEncoded() {
        return false;
    }

    public String getHost() {
        // A path that starts with "http" counts as a full URL, so no host is returned and getUrl
        // leaves the path as it is.
        if (path.startsWith("http")) {
            return null;
        }
        return "api.login-gateway.example";
    }

    public int getPriority() {
        return 0;
    }

    public void prepare() {
    }

    public final String getPath() {
        return this.path;
    }

    public String getUrl() {
        if (!path.startsWith("http") && getHost() != null) {
            return "https://" + getHost() + "/" + path;
        }
        return path;
    }

    public JSONObject getParams() {
        return this.params;
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }

    /**
     * A non-null body wins over params, so params are sent only while body is unset.
     */
    public Object getPayload() {
        if (this.body == null) {
            return this.params;
        } else {
            return this.body;
        }

    }

    public abstract void onSuccess(HttpClientResponse response);

    public abstract void onFailure(WebException webException);

    public RequestListener getCallback() {
        return callback;
    }


    public abstract boolean isGet();

    public Map<String, String> getHeaders() {
        return null;
    }


    /**
     * The dispatcher checks this right before sending. When it is true the call is skipped and
     * neither handler runs.
     */
    public boolean isInterrupted() {
        return interrupted;
    }
}
