/*
 * Four public string fields; code is a string here, unlike the int code in some sibling holders.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class device_chageAccompanyStateBean {
	public String deviceId;
	public String userId;
	public String code;
	public String accompanyState;
}
