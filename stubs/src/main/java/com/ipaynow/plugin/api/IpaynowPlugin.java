// Stand-in for iPayNow's payment plugin (IpaynowPlugin): no payment service here, so every payment
// answers "cancel" to the receiver, unpaid. Only a test may make it answer otherwise, through answerForTest.
package com.ipaynow.plugin.api;

import android.app.Activity;

public class IpaynowPlugin {
    /** Receives the result of pay: resultCode "success", "cancel" or "fail". */
    public interface PayResultReceiver {
        void onPayResult(String resultCode, String message);
    }

    private static final IpaynowPlugin instance = new IpaynowPlugin();
    private static String testAnswer;
    private PayResultReceiver receiver;

    public static IpaynowPlugin getInstance() {
        return instance;
    }

    /** For tests only: the resultCode the next pay calls answer (null: back to "cancel"). */
    public static void answerForTest(String resultCode) {
        testAnswer = resultCode;
    }

    public IpaynowPlugin init(Activity activity) {
        return this;
    }

    public IpaynowPlugin setCallResultReceiver(PayResultReceiver receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(String orderInfo) {
        if (receiver != null) {
            String code = testAnswer != null ? testAnswer : "cancel";
            receiver.onPayResult(code, "stand-in: " + code);
        }
    }
}
