/*
 * Describes one prefetch HTTP request to a carrier: URL, verb, headers, body and content type,
 * plus a secret kept only on the client.
 */
package cc.quicklogin.sdk.model;

import java.util.Map;

/**
 * 发往运营商的预取号请求；secret为电信请求随机生成的AES密钥，用于解密响应。
 */
public class CarrierRequest {
    private String url;
    private String method;
    private Map<String, String> headers;
    /**
     * Typed Object, so any payload form fits and the sender decides how to write it out.
     */
    private Object body;
    private String contentType;
    /**
     * Kept with the request so the matching response can be decrypted with the same key; stays
     * null on requests that never set it.
     */
    private String secret;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Object getBody() {
        return body;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
