/*
 * Holds ids, a type string and one DeviceBean object, all null until assigned.
 */
package com.dralatro.parenjoy.bean.proctocol;

import com.dralatro.parenjoy.bean.DeviceBean;

public class device_queryDeviceInfoBean {
	public String deviceId;// 模块id
	public DeviceBean device;
	public String userId;
	public String type;
}
