/*
 * Listener that HttpHelper calls at each stage of a request, always passing the flag given when
 * the helper was created.
 */
package com.bradano.http;

/**
 * 网络请求回调
 */
public interface HttpResponseImp {

	void onHttpStart(int flag);

	void onHttpLoading(long count, long current, int flag);

	/**
	 * The reply body is passed as Object; ClassifyFragment parses it through t.toString().
	 */
	void onHttpSuccess(Object t, int flag);

	void onHttpFailure(Throwable t, int errorNo, String strMsg, int flag);
}
