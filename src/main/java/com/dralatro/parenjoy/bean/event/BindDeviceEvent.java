/*
 * Carries an integer code with a toUserId string, both taken by the constructor in that order.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 绑定设备
 */
public class BindDeviceEvent {

    private static final String TAG = "BindDeviceEvent";

    public BindDeviceEvent(int _code, String _toUserId) {
        code = _code;
        toUserId = _toUserId;
    }

    public int code;
    public String toUserId;
}
