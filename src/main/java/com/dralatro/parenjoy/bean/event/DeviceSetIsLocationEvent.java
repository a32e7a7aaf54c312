/*
 * Carries one integer code, set in the constructor and exposed as a public field.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 设备跟踪定位
 */
public class DeviceSetIsLocationEvent {

    private static final String TAG = "DeviceSetIsLocationEvent";

    public DeviceSetIsLocationEvent(int _code) {
        code = _code;
    }

    public int code;
}
