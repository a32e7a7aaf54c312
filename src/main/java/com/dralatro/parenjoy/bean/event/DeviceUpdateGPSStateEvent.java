/*
 * Carries a string code rather than an integer, set by the single constructor.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 设置GPS报警
 */
public class DeviceUpdateGPSStateEvent {

    private static final String TAG = "DeviceUpdateGPSStateEvent";

    public DeviceUpdateGPSStateEvent(String _code) {
        code = _code;
    }

    public String code;
}
