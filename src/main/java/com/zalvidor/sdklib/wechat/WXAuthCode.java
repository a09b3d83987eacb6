/*
 * Fixed numeric codes for three outcomes, read through value().
 */
package com.zalvidor.sdklib.wechat;

/**
 * 微信授权结果码，与支付结果码一致：1 成功，2 失败，3 取消
 */
public enum WXAuthCode {
    SUCCESS(1),
    FAILURE(2),
    CANCEL(3);

    /**
     * The constructor always replaces the 0 initializer.
     */
    private int value = 0;

    WXAuthCode(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }
}
