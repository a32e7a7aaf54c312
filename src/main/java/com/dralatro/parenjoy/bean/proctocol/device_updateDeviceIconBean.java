/*
 * Device id, int code and an icon path string, with no behaviour.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class device_updateDeviceIconBean {
	public String deviceId;
	public int code;
	public String icon;//路径

}
