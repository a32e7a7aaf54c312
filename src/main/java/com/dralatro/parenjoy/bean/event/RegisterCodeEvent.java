/*
 * Carries one string code, passed to the constructor and kept public.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 返回验证码
 */
public class RegisterCodeEvent {

    private static final String TAG = "RegisterCodeEvent";

    public RegisterCodeEvent(String _code) {
        code = _code;
    }

    public String code;
}
