/*
 * Sends one HTTP or HTTPS request through HttpURLConnection, optionally bound to a given Android
 * Network, and turns the reply into an HttpClientResponse or a WebException. executeRequest maps
 * an ApiRequest to a method, content type, URL, headers, payload and Host. execute sends without
 * headers, and executeRaw does the work. A GET payload is URL-encoded into the query string. For
 * other methods the payload becomes a form or JSON body, and it is written after connect(). One
 * shared instance holds the timeout, so a setTimeout call changes every later request.
 */
package cc.quicklogin.common.http;

import android.content.Context;
import android.net.Network;
import android.os.Build;
import android.text.TextUtils;

import cc.quicklogin.common.exception.WebErrors;
import cc.quicklogin.common.exception.WebException;
import cc.quicklogin.common.util.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {

    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile HttpClient instance = null;
    /**
     * Milliseconds, used for both the connect timeout and the read timeout.
     */
    private int timeout = 5000;

    private Context context;
    /**
     * Hostnames in this list fail the HTTPS hostname check even when the certificate matches them.
     */
    private static String[] blockedHosts = new String[0];


    private HttpClient(Context context) {
        this.context = context;
    }

    /**
     * Only the first caller's Context is kept. Later calls return that same instance whatever
     * Context they pass.
     */
    public static HttpClient getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient(context);
                }
            }
        }
        return instance;
    }

    /**
     * The instance is shared, so the new value applies to every connection opened after this call,
     * from any caller.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Sends one request and returns the response only on 200; a 302 is followed once as a GET
     * without headers, and any other status (with its code and reason) or exception ends in
     * ERROR_CODE_10017. Returns null below KitKat, or below Lollipop when a Network is given.
     */
    public HttpClientResponse executeRaw(Network network, String targetUrl, String reqMethod, Map<String, String> header, Object payload, String host, String contentType) {
        HttpURLConnection httpURLConnection = null;
        try {
            long start = System.currentTimeMillis();
            String body = "";
            // A null payload adds no query and leaves the body as "". A non-GET request then
            // writes an empty body.
            if (payload != null) {
                if ("get".equalsIgnoreCase(reqMethod)) {
                    String params = encodeParams(payload);
                    if (targetUrl.contains("?")) {
                        // A URL like "a?x=1" gets "&params" appended, while "a?" with no "=" has
                        // everything after the last "?" replaced by params.
                        if (targetUrl.contains("=")) {
                            targetUrl += "&" + params;
                        } else {
                            targetUrl = targetUrl.substring(0, targetUrl.lastIndexOf("?") + 1) + params;
                        }
                    } else {
                        targetUrl += "?" + params;
                    }
                } else {
                    // Only form and JSON content types produce a body. With any other content type
                    // the body stays "".
                    if ("application/x-www-form-urlencoded".equalsIgnoreCase(contentType)) {
                        body = encodeParams(payload);
                    } else if ("application/json".equalsIgnoreCase(contentType)) {
                        body = payload.toString();
                    }
                }
            }
            URL url = new URL(targetUrl);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                return null;
            }
            // The scheme is chosen from the URL text. Only the HTTPS branch casts to
            // HttpsURLConnection and installs the custom hostname verifier.
            if (targetUrl.startsWith("https")) {
                if (network != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        return null;
                    }
                    httpURLConnection = (HttpsURLConnection) network.openConnection(url);
                } else {
                    httpURLConnection = (HttpsURLConnection) url.openConnection();
                }
                // Rejects empty hostnames and hostnames in blockedHosts. Any other hostname must
                // also pass the platform's default verifier.
                HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession sslSession) {
                        if (TextUtils.isEmpty(hostname)) {
                            return false;
                        }
                        //拒绝黑名单中的主机名
                        return !Arrays.asList(blockedHosts).contains(hostname)
                                && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
                    }
                };
                ((HttpsURLConnection) httpURLConnection).setHostnameVerifier(hostnameVerifier);
            } else {
                if (network != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        return null;
                    }
                    httpURLConnection = (HttpURLConnection) network.openConnection(url);
                } else {
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                }
            }
            //设置连接超时
            httpURLConnection.setConnectTimeout(timeout);
            //设置从主机读取数据超时
            httpURLConnection.setReadTimeout(timeout);
            //设置是否从httpUrlConnection读入，默认情况下是true;
            httpURLConnection.setDoInput(true);
            // Only POST turns on output and sets Content-Type. Any method other than GET or POST
            // is passed to setRequestMethod unchanged.
            if ("post".equalsIgnoreCase(reqMethod)) {
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestProperty("Content-Type", contentType);
                httpURLConnection.setRequestMethod("POST");
            } else if ("get".equalsIgnoreCase(reqMethod)) {
                //设置请求方式
                httpURLConnection.setRequestMethod("GET");
            } else {
                httpURLConnection.setRequestMethod(reqMethod);
            }
            httpURLConnection.setRequestProperty("Accept", "application/json");
            httpURLConnection.setRequestProperty("Charset", "utf-8");
            // 设置host
            if (host != null) {
                if ("".equals(host)) {
                    httpURLConnection.setRequestProperty("Host", url.getHost());
                } else {
                    httpURLConnection.setRequestProperty("Host", host);
                }
            }
            // This string is built only for the debug log. The headers themselves are set one by
            // one on the connection.
            StringBuilder requestHeaders = new StringBuilder();
            if (header != null && header.size() > 0) {
                Iterator<String> it = header.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    requestHeaders.append(key)
                            .append(":")
                            .append(header.get(key))
                            .append(";");
                    httpURLConnection.setRequestProperty(key, header.get(key));
                }
            }
            httpURLConnection.connect();
            //创建输出流对象
            Logger.debug("正在执行请求：" + targetUrl + "，请求Header为：" + requestHeaders.toString() + "，请求Body为：" + body);
            // The body is written for every method except GET, even when it is "".
            if (!"get".equalsIgnoreCase(reqMethod)) {
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(httpURLConnection.getOutputStream());
                //把参数写入
                outputStreamWriter.write(body);
                //刷新流对象
                outputStreamWriter.flush();
                //关闭流对象
                outputStreamWriter.close();
            }
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Logger.debug("请求地址：" + targetUrl + "\n 耗时：" + (System.currentTimeMillis() - start) + "毫秒");
                // Only the Set-Cookie value from a 200 response is kept. Redirect and error
                // responses never read it.
                String cookie = httpURLConnection.getHeaderField("Set-Cookie");
                Logger.debug("cookie:" + cookie);
                // 获取响应流对象
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                HttpClientResponse response = new HttpClientResponse();
                // The whole body is read, its lines joined with "\n"; an empty body stays null.
                String responseBody = bufferedReader.readLine();
                for (String line; responseBody != null && (line = bufferedReader.readLine()) != null; ) {
                    responseBody += "\n" + line;
                }
                response.setBody(responseBody);
                response.setCookie(cookie);
                return response;
            }else if(httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP){
                // The Location URL is requested again as a plain GET, with no payload, headers,
                // Host or content type. That call goes through executeRaw again, so its own status
                // is handled the same way.
                String location = httpURLConnection.getHeaderField("Location");
                return execute(network, location, "get", null, null, null);
            } else {
                throw WebErrors.ERROR_CODE_10017.setMsg("网络请求失败，状态码：" + httpURLConnection.getResponseCode() + "，原因：" + httpURLConnection.getResponseMessage());
            }
        } catch (WebException e) {
            throw e;
        } catch (Throwable t) {
            Logger.debug(t.getMessage());
            t.printStackTrace();
            throw WebErrors.ERROR_CODE_10017.setMsg("网络请求失败，原因：请求发生异常");
        } finally {
            // The connection is closed on every exit path, including returns. This is safe because
            // the body has already been read into a String by then.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * A JSONObject becomes key=value pairs joined by "&", with each value URL-encoded and the
     * trailing "&" removed. For example, {"a":"x y","b":1} gives "a=x+y&b=1". A key whose value
     * throws is skipped. Any other payload is sent through toString without encoding.
     */
    private String encodeParams(Object payload) {
        String body = "";
        if (payload instanceof JSONObject) {
            Iterator keys = ((JSONObject) payload).keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                try {
                    body += String.format("%s=%s&", key, URLEncoder.encode(((JSONObject) payload).get(key).toString(), "utf-8"));
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            if (body.length() > 0) {
                body = body.substring(0, body.length() - 1);
            }
        } else {
            body = payload.toString();
        }
        return body;
    }

    public HttpClientResponse execute(Network network, String targetUrl, String reqMethod, Object payload, String host, String contentType) {
        return executeRaw(network, targetUrl, reqMethod, null, payload, host, contentType);
    }

    /**
     * Sends a GET when isGet is true and a POST otherwise. The body is form-encoded when
     * isFormEncoded is true and JSON otherwise. For example, a request with both flags false posts
     * its params as a JSON string.
     */
    public HttpClientResponse executeRequest(Network network, ApiRequest request) {
        String reqMethod = "post";
        String contentType = "application/json";
        if (request.isGet()) {
            reqMethod = "get";
        }
        if (request.isFormEncoded()) {
            contentType = "application/x-www-form-urlencoded";
        }
        return executeRaw(network, request.getUrl(), reqMethod, request.getHeaders(), request.getPayload(), request.getHost(), contentType);
    }
}
