/*
 * Converts between protocol beans and JSON. setProtoclBase must run first, because it sets the
 * package that decode searches and the codes that getType reports as EXTEND. encode turns any bean
 * into UTF-8 JSON bytes. decode loads the bean class named after the protocol and parses the JSON
 * into it.
 */
package com.dralatro.parenjoy.service;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import java.io.UnsupportedEncodingException;

/**
 * 协议解析对象
 *
 */
public class ProtocolWrapper {

	/**
	 * 默认字符集
	 */
	public static final String DEFAULT_CHARSET = "UTF-8";

	
	private static String[] extend = {};
	private static String beanClass = "";

	public final static int BASE = 0;
	public final static int EXTEND = 1;

	/**
	 * 获取对应协议类型base or extend
	 *
	 * @param scode 消息id
	 * @return 消息类型
	 */
	public static Integer getType(String scode) {
		for (String tcode : extend) {
			// Matching ignores case, and a null code matches nothing, so it gets BASE.
			if (tcode.equalsIgnoreCase(scode)) {
				return EXTEND;
			}
		}

		//如果没有找到,采用默认的
		return BASE;
	}

	/**
	 * 设置协议(base or extend)
	 */
	public static void setProtoclBase(String _beanClass,
			String[] _extend){
		extend = _extend;
		beanClass = _beanClass;
	}

	/**
	 * 协议体bean进行字节编码
	 */
	public static byte[] encode(Object bean) {
		String jsonstr = JSON.toJSONString(bean);
		Log.d("LOG", "========" + jsonstr + "=======");
		byte[] jsonbytes = null;
		try {
			jsonbytes = jsonstr.getBytes(DEFAULT_CHARSET);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return jsonbytes;
	}

	/**
	 * 字节json对象转换成协议bean对象
	 */
	public static Object decode(BaseProtocol bp) {
		Class<?> beanclass = null;
		try {
			// With beanClass com.x and protocol Login this loads com.x.LoginBean. An unknown name
			// throws IllegalArgumentException.
			beanclass = Class.forName(beanClass + "." + bp.protocol + "Bean");
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("无对应协议类：" + bp.protocol, e); // 不再按空类型解析
		}

		// IgnoreNotMatch lets parsing skip JSON fields that do not match the bean.
		return JSON.parseObject(bp.jsonStr, beanclass, Feature.IgnoreNotMatch);
	}
}
