/*
 * Device and user ids, locationRate and type strings, and an int code.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class device_setUpLocationRateBean {
	public String deviceId;
	public String userId;
	public String locationRate;
	public String type;
	public int code;
}
