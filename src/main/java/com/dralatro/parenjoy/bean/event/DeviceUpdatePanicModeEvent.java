/*
 * Carries a string code only; readers get it straight from the public code field.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 设置SOS
 */
public class DeviceUpdatePanicModeEvent {

    private static final String TAG = "DeviceUpdatePanicModeEvent";

    public DeviceUpdatePanicModeEvent(String _code) {
        code = _code;
    }

    public String code;
}
