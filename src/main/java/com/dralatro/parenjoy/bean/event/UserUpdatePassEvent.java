/*
 * Holds a single string code, given to the constructor and exposed publicly.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 修改密码
 */
public class UserUpdatePassEvent {

    private static final String TAG = "UserUpdatePassEvent";

    public UserUpdatePassEvent(String _code) {
        code = _code;
    }

    public String code;
}
