/*
 * Pulls a status and two codes out of an auth result map once, at construction. The getters only
 * return what was found, and any piece that is absent stays null.
 */
package com.zalvidor.sdklib.ali;

import java.util.Map;

/**
 * 支付宝授权结果：authV2 返回的 resultStatus，以及 result 串（key=value&...）中的 result_code、auth_code
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        for (String pair : result.split("&")) {
            int i = pair.indexOf("=");
            // Pairs with no '=' are skipped, and so are pairs with an empty key, where '=' sits at
            // index 0.
            if (i <= 0) {
                continue;
            }
            String key = pair.substring(0, i);
            // Only the first '=' splits the pair, so a value may itself contain '='; for example
            // auth_code=a=b gives a=b.
            String value = pair.substring(i + 1);
            // 去掉值两边的引号，如 auth_code="xxx"
            if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                // A lone quote character is left as it is, because at least two characters are
                // required.
                value = value.substring(1, value.length() - 1);
            }
            // Keys match exactly and are case-sensitive. A repeated key keeps its last value, and
            // all other keys are ignored.
            if ("result_code".equals(key)) {
                resultCode = value;
            } else if ("auth_code".equals(key)) {
                authCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
