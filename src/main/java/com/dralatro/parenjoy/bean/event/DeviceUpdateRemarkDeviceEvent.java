/*
 * Carries a single integer code, assigned in the constructor and left public and mutable.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 设置设备备注
 */
public class DeviceUpdateRemarkDeviceEvent {

    private static final String TAG = "DeviceUpdateRemarkDeviceEvent";

    public DeviceUpdateRemarkDeviceEvent(int _code) {
        code = _code;
    }

    public int code;
}
