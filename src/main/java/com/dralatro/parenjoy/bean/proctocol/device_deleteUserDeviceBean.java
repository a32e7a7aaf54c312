/*
 * Int code plus userDeviceId and userId strings; code defaults to zero when it is never set.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class device_deleteUserDeviceBean {
	public int code;
	public String userDeviceId;
	public String userId;
}
