package cc.quicklogin.common.http;

/**
 * Holds the whole 200 response body and its Set-Cookie header; the cookie has a setter
 * but no getter here.
 */
public class HttpClientResponse {
    String body;
    String cookie;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    @Override
    public String toString() {
        return "HttpClientResponse{" +
                "body='" + body + '\'' +
                ", cookie='" + cookie + '\'' +
                '}';
    }
}
