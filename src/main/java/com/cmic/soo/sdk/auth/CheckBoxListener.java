/*
 * One callback given the Android Context and JSON data on login click.
 */
package com.cmic.soo.sdk.auth;

import android.content.Context;

import org.json.JSONObject;

public interface CheckBoxListener {
    void onLoginClick(Context context, JSONObject data);
}
