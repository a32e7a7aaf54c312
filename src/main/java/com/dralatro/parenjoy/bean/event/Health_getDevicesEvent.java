/*
 * Pairs a list of DeviceBean with an integer code; the constructor takes the list before the code.
 */
package com.dralatro.parenjoy.bean.event;

import com.dralatro.parenjoy.bean.DeviceBean;

import java.util.List;

public class Health_getDevicesEvent {
    public int code;
    public List<DeviceBean> deviceList;
    public Health_getDevicesEvent(List<DeviceBean> list, int codeValue) {
        this.code=codeValue;
        this.deviceList=list;
    }
}
