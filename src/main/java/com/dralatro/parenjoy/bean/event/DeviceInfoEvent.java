/*
 * Wraps a single DeviceBean, stored by reference from the constructor in a public field.
 */
package com.dralatro.parenjoy.bean.event;

import com.dralatro.parenjoy.bean.DeviceBean;

/**
 * 获取设备信息
 */
public class DeviceInfoEvent {

    private static final String TAG = "DeviceInfoEvent";

    public DeviceInfoEvent(DeviceBean _bean) {
        bean = _bean;
    }

    public DeviceBean bean;
}
