/*
 * A single no-argument callback that implementers supply to handle back presses.
 */
package com.cmic.soo.sdk.auth;

/**
 * 拦截物理返回键监听器
 */
public interface BackPressedListener {
    void onBackPressed();
}
