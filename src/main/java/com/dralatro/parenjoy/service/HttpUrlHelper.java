/*
 * Derives short keys from URL strings and keeps a process-wide, thread-safe map from keys to URLs.
 * SenderHttp uses geKey to name each response by its endpoint.
 */
package com.dralatro.parenjoy.service;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Conn Url 类辅助工具
 *
 */
public class HttpUrlHelper {

	
	private static ConcurrentHashMap<String, String> httpUrlMap = new ConcurrentHashMap<String, String>();
	
	/**
	 * 根据连接地址解析出对应的key值
	 * <br>解析规则：</br>
	 * <br>去掉前面http://</br>
	 * <br>取得最后一个 "/" 后面的字符串</br>
	 * <br>如果有参数（?号）去掉</br>
	 * <br>如果连接有扩展类型（.xxx）去掉</br>
	 * @param conn 连接地址
	 * @return key值
	 */
	public static String geKey(String conn){
		String ret = null;
		if(conn != null) {
			String temp = conn.substring(conn.lastIndexOf("//") + 2 );

			int _index = temp.lastIndexOf("/");
			if(_index > -1){
				ret = temp.substring(_index +1);
			}
			if(ret == null){
				return null;
			}
			int _i = ret.indexOf("?");
			if(_i > -1){
				ret = ret.substring(0, _i);
			}
			
			// The first dot in the remaining name cuts it, so a.b.json becomes a.
			int _j = ret.indexOf(".");
			if(_j > -1){
				ret = ret.substring(0, _j);
			}
		}
		return ret;
	}
	
	public static void addUrl(String k, String u){
		// ConcurrentHashMap rejects a null key or value with a NullPointerException; an existing
		// key is overwritten.
		httpUrlMap.put(k, u);
	}
	
	public static String getUrl(String k){
		String ret = null;
		if(httpUrlMap.containsKey(k)){
			ret = httpUrlMap.get(k);
		}
		return ret;
	}
	
	public static void clear(){
		httpUrlMap.clear();
	}
}
