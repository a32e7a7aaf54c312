/*
 * Carries one integer code, set in the constructor in a public field.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 校验验证码
 */
public class ValidateCodeEvent {
    private static final String TAG = "ValidateCodeEvent";

    public ValidateCodeEvent(int _code) {
        code = _code;
    }

    public int code;
}
