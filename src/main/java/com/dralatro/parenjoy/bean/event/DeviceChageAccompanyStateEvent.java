/*
 * Holds a string code and an accompanyState string; both come from the constructor in that order
 * and stay public and writable.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 更新陪伴模式
 */
public class DeviceChageAccompanyStateEvent {

    private static final String TAG = "DeviceChageAccompanyStateEvent";

    public DeviceChageAccompanyStateEvent(String _code, String _accompanyState) {
        code = _code;
        accompanyState = _accompanyState;
    }

    public String code;
    public String accompanyState;
}
