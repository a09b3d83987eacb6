package cc.quicklogin.common.http;

import cc.quicklogin.common.exception.WebException;

/**
 * SDK请求回调
 * Called with exactly one of onFailure or onSuccess per request.
 */
public interface RequestListener {
	
	/**
	 * Receives the raw result string of a successful request.
	 */
	void onSuccess(String result);
	
	/**
	 * Receives the error for a failed request.
	 */
	void onFailure(WebException webEx);

}
