/*
 * Carries a single integer code, set once by the constructor, publicly readable.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 更新备注
 */
public class DeviceUdpateRemarkEvent {

    private static final String TAG = "DeviceUdpateRemarkEvent";

    public DeviceUdpateRemarkEvent(int _code) {
        code = _code;
    }

    public int code;
}
