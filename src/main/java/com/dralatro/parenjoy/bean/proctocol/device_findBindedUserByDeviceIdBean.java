/*
 * Links a device id string to a list of UserBean, which starts null.
 */
package com.dralatro.parenjoy.bean.proctocol;

import com.dralatro.parenjoy.bean.UserBean;

import java.util.List;

public class device_findBindedUserByDeviceIdBean {
	public String deviceId;
	public List<UserBean> userList;
}
