/*
 * Carries one integer code; the constructor copies its argument into the public field.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 设置低电量提醒
 */
public class DeviceUpdateBatteryRemindEvent {

    private static final String TAG = "DeviceUpdateBatteryRemindEvent";

    public DeviceUpdateBatteryRemindEvent(int _code) {
        code = _code;
    }

    public int code;
}
