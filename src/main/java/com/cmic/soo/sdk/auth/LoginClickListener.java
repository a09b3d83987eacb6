/*
 * Two callbacks bracketing a login click, at start and completion, each given Context and JSON
 * data.
 */
package com.cmic.soo.sdk.auth;

import android.content.Context;

import org.json.JSONObject;

public interface LoginClickListener {
    void onLoginClickStart(Context context,JSONObject data);
    void onLoginClickComplete(Context context, JSONObject data);
}
