// Stand-in for Alipay's payment SDK (PayTask): no Alipay here, so every payment answers as cancelled
// by the user (resultStatus "6001"), unpaid. Only a test may make it answer paid, through answerForTest.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> testAnswer;

    public PayTask(Activity activity) {
    }

    /** For tests only: the map the next payV2 calls answer (null: back to unpaid). */
    public static void answerForTest(Map<String, String> answer) {
        testAnswer = answer;
    }

    /**
     * Returns at once; Alipay's payV2 blocks until payment ends.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        if (testAnswer != null) {
            return new HashMap<>(testAnswer);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "user cancelled");
        return result;
    }

    public String getVersion() {
        return "stand-in";
    }
}
