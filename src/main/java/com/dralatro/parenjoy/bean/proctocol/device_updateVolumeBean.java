/*
 * Volume is a string, not a number, kept beside a device id and an int code.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class device_updateVolumeBean {
	public String deviceId;
	public String volume;
	public int code;
}
