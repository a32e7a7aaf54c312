/*
 * Sends HTTP GET and POST requests through one shared asynchronous client, reached through a
 * lazily created singleton. Callers either pass their own response handler or use the default
 * methods. The default methods' inner handlers forward each result to the listener registered with
 * init, tagged with an action name taken from the request URI. One listener of each kind is held
 * at a time, and the handler reads it when the response arrives, not when the request is sent. If
 * no listener of the matching kind is set, default responses are dropped.
 */
package com.dralatro.parenjoy.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dralatro.parenjoy.service.HttpUrlHelper;
import com.dralatro.parenjoy.service.OnHttpJsonListener;

import org.apache.http.Header;
import org.json.JSONObject;

public class HttpHelper {
	/**
	 * Static, so every request made through the singleton uses this one client and its settings.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	private OnHttpListener onHttpListener = null;
	private OnHttpJsonListener onHttpJsonListener = null;
	private static HttpHelper httpHelper = null;

	private HttpHelper() {
	}

	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static HttpHelper getInst() {
		if (null == httpHelper) {
			httpHelper = new HttpHelper();
		}
		return httpHelper;
	}
	public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(url, params, responseHandler);
	}

	public void get(String url, RequestParams params, JsonHttpResponseHandler responseHandler) {
		client.get(url, params, responseHandler);
	}

	public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(url, params, responseHandler);
	}

	/**
	 * The response is parsed as a JSON object and delivered to the OnHttpJsonListener, not to the
	 * OnHttpListener.
	 */
	public void getDefaultJson(String url, RequestParams params) {
		client.get(url, params, new DefaultAsyncJsonHttpResponseHandler());
	}

	public void getDefault(String url, RequestParams params) {
		client.get(url, params, new DefaultAsyncHttpResponseHandler());
	}

	public void postDefault(String url, RequestParams params) {
		client.post(url, params, new DefaultAsyncHttpResponseHandler());
	}

	public void init(OnHttpListener _onHttpListener) {
		this.onHttpListener = _onHttpListener;
	}

	public void init(OnHttpJsonListener _onHttpJsonListener) {
		this.onHttpJsonListener = _onHttpJsonListener;
	}

	private class DefaultAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if (HttpHelper.this.onHttpListener != null) {
				HttpHelper.this.onHttpListener.onSuccess(getActionName(), statusCode, headers, responseBody);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			if (HttpHelper.this.onHttpListener != null) {
				HttpHelper.this.onHttpListener.onFailure(getActionName(), statusCode, headers, responseBody, error);
			}
		}
		private String getActionName(){
			return HttpUrlHelper.geKey(getRequestURI().toString());
		}
	}

	private class DefaultAsyncJsonHttpResponseHandler extends JsonHttpResponseHandler {


		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject timeline) {
			if (HttpHelper.this.onHttpJsonListener != null) {
				HttpHelper.this.onHttpJsonListener.onSuccess(getActionName(), statusCode, headers, timeline);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			if (HttpHelper.this.onHttpJsonListener != null) {
				// The status code is not passed on; this listener's failure callback receives only
				// the action name, headers, the error and any JSON body.
				HttpHelper.this.onHttpJsonListener.onFailure(getActionName(), headers, throwable, errorResponse);
			}
		}

		private String getActionName(){
			return HttpUrlHelper.geKey(getRequestURI().toString());
		}
	}
}
