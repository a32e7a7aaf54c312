/*
 * Device id, int code and one emergencyPhone string, held as public fields.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class device_updateEmergencyPhoneBean {
	public String deviceId;
	public int code;
	public String emergencyPhone;
}
