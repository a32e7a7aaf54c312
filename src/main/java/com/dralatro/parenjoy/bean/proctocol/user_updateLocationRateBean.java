/*
 * User id, locationRate string and int code; unlike the device variant, it has no device id.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class user_updateLocationRateBean {
	public String userId;// 用户id
	public String locationRate;// 定位频率
	public int code;
}
