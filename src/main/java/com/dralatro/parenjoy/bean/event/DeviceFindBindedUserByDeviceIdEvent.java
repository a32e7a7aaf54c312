/*
 * Wraps a list of UserBean in a public field; the list is kept by reference, and TAG here is
 * public rather than private.
 */
package com.dralatro.parenjoy.bean.event;

import com.dralatro.parenjoy.bean.UserBean;

import java.util.List;

/**
 * 查找绑定该设备的用户列表
 */
public class DeviceFindBindedUserByDeviceIdEvent {

    public static final String TAG = "DeviceFindBindedUserByDeviceIdEvent";

    public DeviceFindBindedUserByDeviceIdEvent(List<UserBean> _userList) {
        userList = _userList;
    }

    public List<UserBean> userList;
}
