/*
 * Holds an integer code passed to the constructor, kept in a public field.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 更换设备图标
 */
public class DeviceUpdateDeviceIconEvent {

    private static final String TAG = "DeviceUpdateDeviceIconEvent";

    public DeviceUpdateDeviceIconEvent(int _code) {
        code = _code;
    }

    public int code;
}
