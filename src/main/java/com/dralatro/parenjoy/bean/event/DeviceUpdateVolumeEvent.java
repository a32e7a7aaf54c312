/*
 * Pairs an integer code with a string value, both taken by the constructor in that order.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 音量
 */
public class DeviceUpdateVolumeEvent {

    private static final String TAG = "DeviceUpdateVolumeEvent";

    public DeviceUpdateVolumeEvent(int _code, String _value) {
        code = _code;
        value = _value;
    }

    public int code;
    public String value;
}
