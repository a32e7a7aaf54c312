/*
 * Device and user ids, isLocation and type strings, and an int code.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class device_setUpIsLocationBean {
	public String deviceId;
	public String userId;
	public String isLocation;
	public String type;
	public int code;

}
