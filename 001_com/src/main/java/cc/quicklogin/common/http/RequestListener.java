package cc.quicklogin.common.http;

import cc.quicklogin.common.exception.WebException;

/**
 * Called with exactly one of onFailure or onSuccess per request.
 */
public interface RequestListener {

    void onFailure(WebException e);

    void onSuccess(String t);
}
