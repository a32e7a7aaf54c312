/*
 * DeviceBean list plus an int code; the list is null until it is assigned.
 */
package com.dralatro.parenjoy.bean.proctocol;

import com.dralatro.parenjoy.bean.DeviceBean;

import java.util.List;

public class health_queryDevicesBean {
	public List<DeviceBean> deviceList;
	public int code;
}
