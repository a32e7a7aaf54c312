/*
 * Carries one string code, given to the constructor and exposed as a public field.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * WiFi定位
 */
public class DeviceUpdateWiFiStateEvent {

    private static final String TAG = "DeviceUpdateWiFiStateEvent";

    public DeviceUpdateWiFiStateEvent(String _code) {
        code = _code;
    }

    public String code;
}
