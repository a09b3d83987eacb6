// Stand-in for Alipay's authorisation SDK (AuthTask): no Alipay here, so every authorisation answers as
// cancelled by the user (resultStatus "6001"), unauthorised. Only a test may make it answer otherwise,
// through answerForTest.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    private static Map<String, String> testAnswer;

    public AuthTask(Activity activity) {
    }

    /** For tests only: the map the next authV2 calls answer (null: back to unauthorised). */
    public static void answerForTest(Map<String, String> answer) {
        testAnswer = answer;
    }

    /**
     * Returns at once; Alipay's authV2 blocks for the user.
     */
    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        if (testAnswer != null) {
            return new HashMap<>(testAnswer);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "user cancelled");
        return result;
    }
}
