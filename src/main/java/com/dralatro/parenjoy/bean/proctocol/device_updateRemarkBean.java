/*
 * Int code, remark text, and user-device and user ids in public fields.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class device_updateRemarkBean {
	public int code;
	public String remark;
	public String userDeviceId;
	public String userId;
}
