/*
 * Four public string fields with no methods; code stays null until it is assigned.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class device_updateLEDStateBean {
	public String deviceId;// 设备id
	public String ledState;// LED状态
	public String userId;// 用户id
	public String code;

}
