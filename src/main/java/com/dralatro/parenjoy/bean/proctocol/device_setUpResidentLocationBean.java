/*
 * Resident location and radius are both kept as strings, beside ids, type and an int code.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class device_setUpResidentLocationBean {
	public String deviceId;
	public String userId;
	public String residentLocation;
	public String residentRadius;
	public String type;
	public int code;
}
