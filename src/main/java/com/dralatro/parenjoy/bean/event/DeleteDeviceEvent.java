/*
 * Carries a single userPhone string, set by the only constructor and left public.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 解绑设备，退出登陆
 */
public class DeleteDeviceEvent {

    private static final String TAG = "DeleteDeviceEvent";

    public DeleteDeviceEvent(String _userPhone) {
        userPhone = _userPhone;
    }

    public String userPhone;
}
