/*
 * Four string fields: device id, code, user id and wifiState.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class device_updateWiFiStateBean {
	public String deviceId;
	public String code;
	public String userId;
	public String wifiState;
}
