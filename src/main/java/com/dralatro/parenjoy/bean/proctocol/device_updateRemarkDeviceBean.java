/*
 * Only three fields, a device id, an int code and a remark, with no user id.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class device_updateRemarkDeviceBean {
	public String deviceId;// 设备id
	public int code;
	public String remark;// 备注
}
