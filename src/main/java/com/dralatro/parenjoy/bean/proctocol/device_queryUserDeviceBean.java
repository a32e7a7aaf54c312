/*
 * Groups a user id, a string mflag, an int code and a UserDeviceBean list that starts null.
 */
package com.dralatro.parenjoy.bean.proctocol;

import com.dralatro.parenjoy.bean.UserDeviceBean;

import java.util.List;

public class device_queryUserDeviceBean {
	public String userId;// 用户id
	public String mflag;// 1-设备模型id设置成默认值，2-设备模型id设置成查询值
	public int code;
	public List<UserDeviceBean> deviceList;// 设备列表
}
