package com.dralatro.parenjoy.service;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * http相关接口
 */
public interface OnHttpJsonListener {
	/**
	 * 相关请求成功
	 */
	public void onSuccess(String action, int statusCode,Header[] headers,JSONObject timeline);
	/**
	 * 相关请求失败
	 */
	public void onFailure(String action,Header[] headers, Throwable throwable,
			JSONObject errorResponse);

}
