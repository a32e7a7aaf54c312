/*
 * Declares no constructor of its own, so mflag and deviceList start null until assigned directly.
 */
package com.dralatro.parenjoy.bean.event;

import com.dralatro.parenjoy.bean.UserDeviceBean;

import java.util.List;

/**
 * 设备列表
 */
public class DeviceListEvent {

    private static final String TAG = "DeviceListEvent";

    public String mflag;
    public List<UserDeviceBean> deviceList;

}
