/*
 * Lazy singleton around one static asynchronous client shared by every caller, plus one
 * synchronous client. get and post pass the caller's handler straight through. The default and
 * sync variants instead use DefaultAsyncJsonHttpResponseHandler, which forwards JSON results to
 * the single listener set by init. Each result is tagged with the action name HttpUrlHelper.geKey
 * derives from the request URL.
 */
package com.dralatro.parenjoy.service;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.Header;
import org.json.JSONObject;

import java.net.URI;

public class SenderHttp {
	private static AsyncHttpClient client = new AsyncHttpClient();
	private static SenderHttp senderHttp = null;
	private SenderHttp(){
	}
	private SyncHttpClient syncClient = new SyncHttpClient();
	
	public static SenderHttp getInst(){
		if(senderHttp == null){
			senderHttp = new SenderHttp();
		}
		return senderHttp;
	}
	
	public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
	    client.get(url, params, responseHandler);
	}
	
	public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
	    client.post(url, params, responseHandler);
	}
	
	public void getDefaultJson(String url, RequestParams params){
		client.get(url, params, new DefaultAsyncJsonHttpResponseHandler());
	}
	
	public void postDefaultJson(String url, RequestParams params){
		client.post(url, params, new DefaultAsyncJsonHttpResponseHandler());
	}
	
	public void syncGet(String url, RequestParams params ){
		// SyncHttpClient runs the request on the calling thread, so this call blocks until the
		// handler callbacks have run.
		syncClient.get(url, params, new DefaultAsyncJsonHttpResponseHandler(url));
	}
	
	public void syncPost(String url, RequestParams params ){
		syncClient.post(url, params, new DefaultAsyncJsonHttpResponseHandler(url));
	}
	
	
	private OnHttpJsonListener onHttpJsonListener = null;
	
	public void init(OnHttpJsonListener l){
		// This replaces any earlier listener. Until it is called, results from the default
		// handlers are dropped.
		onHttpJsonListener = l;
	}
	
	private class DefaultAsyncJsonHttpResponseHandler extends JsonHttpResponseHandler{
		
		public DefaultAsyncJsonHttpResponseHandler(){
			
		}
		
		/** 同步客户端不记下请求地址，协议名（getActionName）从这里给的地址读取 */
		public DefaultAsyncJsonHttpResponseHandler(String url){
			setRequestURI(URI.create(url));
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers,
                JSONObject timeline) {
			if(onHttpJsonListener != null){
				onHttpJsonListener.onSuccess(getActionName(), statusCode, headers, timeline);
			}
		}
		
		@Override
		 public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                 JSONObject errorResponse) {
			 if(onHttpJsonListener != null){
					onHttpJsonListener.onFailure(getActionName(), headers, throwable, errorResponse);
				}
		}
		
		private String getActionName(){
			return HttpUrlHelper.geKey(this.getRequestURI().toString());
		}
		
	}
	
}
