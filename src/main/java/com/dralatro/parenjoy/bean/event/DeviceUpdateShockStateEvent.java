/*
 * Holds a single string code, supplied to the constructor and kept in a public field.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 震动
 */
public class DeviceUpdateShockStateEvent {

    private static final String TAG = "DeviceUpdateShockStateEvent";

    public DeviceUpdateShockStateEvent(String _code) {
        code = _code;
    }

    public String code;
}
