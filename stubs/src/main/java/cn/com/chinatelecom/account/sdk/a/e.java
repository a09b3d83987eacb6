// Stand-in for China Telecom's login SDK (cn.com.chinatelecom.account.sdk.a.e): the state that the
// login step leaves behind; TelecomPreFetcher reads its token through c().
package cn.com.chinatelecom.account.sdk.a;

public class e {
    private final String token;

    e(String token) {
        this.token = token;
    }

    public String c() {
        return token;
    }
}
