package com.dralatro.parenjoy.http;

import org.apache.http.Header;

public interface OnHttpListener {

	/**
	 * 
	 * @param actionName
	 *            对应的请求命令
	 * @param statusCode
	 *            对应的请求码
	 * @param headers
	 *            
	 * @param responseBody
	 *            请求返回的结果
	 */
	public void onSuccess(String actionName, int statusCode, Header[] headers,
			byte[] responseBody);
	public void onFailure(String actionName, int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
