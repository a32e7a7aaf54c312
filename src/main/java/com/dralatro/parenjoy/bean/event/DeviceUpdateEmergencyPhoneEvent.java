/*
 * Carries just an integer code, given at construction and stored in a public field.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 紧急号码
 */
public class DeviceUpdateEmergencyPhoneEvent {

    private static final String TAG = "DeviceUpdateEmergencyPhoneEvent";

    public DeviceUpdateEmergencyPhoneEvent(int _code) {
        code = _code;
    }

    public int code;
}
