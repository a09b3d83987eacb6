/*
 * Callback that receives the LoginInfo result when a login attempt completes.
 */
package cc.quicklogin.sdk.open;

public interface LoginResultListener {
    void onComplete(LoginInfo loginInfo);
}
