/*
 * Orders requests so a higher getPriority value is taken first from a queue, for example 5 before
 * 0.
 */
package cc.quicklogin.common.http;

import java.util.Comparator;

public class RequestPriorityComparator implements Comparator<ApiRequest> {

    @Override
    public int compare(ApiRequest req1, ApiRequest req2) {
        return compareByPriority(req1, req2);
    }

    public int compareByPriority(ApiRequest req1, ApiRequest req2) {
        return req2.getPriority() - req1.getPriority();
    }
}
