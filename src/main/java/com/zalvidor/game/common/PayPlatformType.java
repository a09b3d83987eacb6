/*
 * Gives each payment channel a fixed integer code, which value() returns and equals(int) compares
 * against a raw integer.
 */
package com.zalvidor.game.common;

public enum PayPlatformType {
    WECHAT(1),
    ALIPAY(2),
    WECHAT_MINI(3),
    WECHAT_NOW_PAY_WAP(4);

    private int value = 0;

    PayPlatformType(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    public boolean equals(int val) {
        return this.value == val;
    }
}
