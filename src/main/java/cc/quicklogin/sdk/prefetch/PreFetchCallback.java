/*
 * Receives one carrier prefetch outcome: operator, status, message and payload.
 */
package cc.quicklogin.sdk.prefetch;

import cc.quicklogin.sdk.open.OperatorType;

public interface PreFetchCallback {
    void onResult(OperatorType operatorType, int status, String msg, String data);
}
