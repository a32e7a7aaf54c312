/*
 * Carries a single integer code, passed to the constructor and kept in a public field.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 更新定位频率
 */
public class UserUpdateLocationRateEvent {

    private static final String TAG = "UserUpdateLocationRateEvent";

    public UserUpdateLocationRateEvent(int _code) {
        code = _code;
    }

    public int code;
}
