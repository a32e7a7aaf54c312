/*
 * Holds only an integer code, supplied by the constructor and kept in a public field.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 跟踪定位
 */
public class DeviceSetUpResidentLocationEvent {

    private static final String TAG = "DeviceSetUpResidentLocationEvent";

    public DeviceSetUpResidentLocationEvent(int _code) {
        code = _code;
    }

    public int code;
}
