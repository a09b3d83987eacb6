/*
 * Outcome of a number fetch: a TokenResult on success, a WebException otherwise.
 */
package cc.quicklogin.sdk.callback;

import cc.quicklogin.common.exception.WebException;

public interface AuthCallback {
    void onSuccess(TokenResult result);

    void onFailure(WebException exception);
}
