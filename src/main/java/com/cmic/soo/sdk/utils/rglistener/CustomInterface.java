package com.cmic.soo.sdk.utils.rglistener;

import android.content.Context;

/**
 * Callback run when the custom element is clicked.
 */
public interface CustomInterface {
    /**
     * 点击后回调
     *
     * @param context  上下文
     */
    void onClick(Context context);
}
