/*
 * Carries only an integer code, given to the constructor, in a public mutable field.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 设置删除用户下的设备
 */
public class DeviceDeleteUserDeviceEvent {

    private static final String TAG = "DeviceDeleteUserDeviceEvent";

    public DeviceDeleteUserDeviceEvent(int _code) {
        code = _code;
    }

    public int code;
}
