/*
 * One callback delivering a token request's integer result code and JSON data.
 */
package com.cmic.soo.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {
    void onGetTokenComplete(int code,JSONObject data);
}
