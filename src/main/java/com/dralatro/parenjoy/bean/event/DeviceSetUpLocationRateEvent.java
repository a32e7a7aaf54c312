/*
 * Pairs an integer code with a string value; the constructor takes them in that order and stores
 * both.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 设置定位频率
 */
public class DeviceSetUpLocationRateEvent {

    private static final String TAG = "DeviceSetUpLocationRateEvent";

    public DeviceSetUpLocationRateEvent(int _code, String _value) {
        code = _code;
        value = _value;
    }

    public int code;
    public String value;
}
