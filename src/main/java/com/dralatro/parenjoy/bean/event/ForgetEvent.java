/*
 * Holds a single integer code, assigned by the constructor.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 忘记密码
 */
public class ForgetEvent {

    private static final String TAG = "ForgetEvent";

    public ForgetEvent(int _code ) {
        code = _code;
    }

    public int code;
}
