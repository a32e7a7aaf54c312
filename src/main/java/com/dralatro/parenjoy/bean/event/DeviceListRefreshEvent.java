/*
 * Declares no constructor, so code starts at 0 and toUserId at null.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 刷新主界面设备列表
 */
public class DeviceListRefreshEvent {

    private static final String TAG = "DeviceListRefreshEvent";

    public int code;
    public String toUserId;
}
