/*
 * One callback reporting that login page entry completed, with a string code and JSON data.
 */
package com.cmic.soo.sdk.auth;

import org.json.JSONObject;

public interface LoginPageInListener {
    void onLoginPageInComplete(String code, JSONObject data);
}
