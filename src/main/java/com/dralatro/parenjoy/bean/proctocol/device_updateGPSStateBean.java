/*
 * Device id, gpsState, userId and code, all strings that default to null.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class device_updateGPSStateBean {
	public String deviceId;
	public String gpsState;
	public String userId;
	public String code;
}
