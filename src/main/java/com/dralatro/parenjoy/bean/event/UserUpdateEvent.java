/*
 * Carries one string code, set at construction in a public field.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 更新用户信息
 */
public class UserUpdateEvent {

    private static final String TAG = "UserUpdateEvent";

    public UserUpdateEvent(String _code) {
        code = _code;
    }

    public String code;
}
