/*
 * Device id, int code and a batteryRemind value that is stored as a string.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class device_updateBatteryRemindBean {
	public String deviceId;
	public int code;
	public String batteryRemind;
}
