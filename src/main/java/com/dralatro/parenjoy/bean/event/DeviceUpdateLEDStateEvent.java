/*
 * Holds one string code, set through the constructor and readable as a public field.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 切换LED
 */
public class DeviceUpdateLEDStateEvent {

    private static final String TAG = "DeviceUpdateLEDStateEvent";

    public DeviceUpdateLEDStateEvent(String _code) {
        code = _code;
    }

    public String code;
}
