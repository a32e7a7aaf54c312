/*
 * Carries one string code set by the constructor; no TAG constant is declared.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 解锁或者锁屏
 */
public class DeviceUpdateCloseLockEvent {
    public DeviceUpdateCloseLockEvent(String _code) {
        code = _code;
    }

    public String code;
}
