/*
 * Immutable record of one payment outcome (channel code, success flag and message);
 * IPayNowPayResult builds it with channel 2 and posts it on the default EventBus.
 */
package com.bellebex.commonlib.event;

/**
 * 支付结果事件，payChannel 1：支付宝，2：微信
 */
public class PayEvent {
    private final int payChannel;
    private final boolean payResult;
    private final String payMessage;

    public PayEvent(int payChannel, boolean payResult, String payMessage) {
        this.payChannel = payChannel;
        this.payResult = payResult;
        this.payMessage = payMessage;
    }

    public int getPayChannel() {
        return payChannel;
    }

    public boolean isPayResult() {
        return payResult;
    }

    public String getPayMessage() {
        return payMessage;
    }

    @Override
    public String toString() {
        // A null payMessage is written as the text null inside the quotes.
        return "PayEvent{payChannel=" + payChannel + ", payResult=" + payResult + ", payMessage='" + payMessage + "'}";
    }
}
