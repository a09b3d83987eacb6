// Stand-in for China Telecom's login SDK (cn.com.chinatelecom.account.sdk.CtAuth): init keeps the
// app's credentials; the pre-login is one HTTPS request to China Telecom's host (id6.me, answered by
// the stand-in server in stubs/).
package cn.com.chinatelecom.account.sdk;

import android.content.Context;

public class CtAuth {
    private static final CtAuth instance = new CtAuth();

    public static CtAuth getInstance() {
        return instance;
    }

    public void init(Context context, String appId, String appKey, boolean debug) {
        cn.com.chinatelecom.account.sdk.a.a.a().a(appId, appKey);
    }

    /**
     * POSTs appId and appKey (form) to https://id6.me/sdk/preLogin on a background thread; the
     * listener gets the reply ({"result":0,"msg":...} on success) or {"result":-1,"msg":reason}.
     * The setting argument is not used here.
     */
    public void requestPreLogin(Object setting, final ResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onResult(cn.com.chinatelecom.account.sdk.a.a.a().b("preLogin", null));
            }
        }, "ctcc-prelogin").start();
    }
}
