/*
 * Holds device number and user id strings, plus int code and type, which default to zero.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class device_bindUserDeviceBean {
	public String deviceNo;// 设备唯一编号
	public String userId;// 用户id
	public int code;
	public int type;
}
