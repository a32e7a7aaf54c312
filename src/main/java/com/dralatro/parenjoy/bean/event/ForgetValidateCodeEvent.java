/*
 * Carries only an integer code, passed to the constructor and stored publicly.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 校验忘记密码的验证码
 */
public class ForgetValidateCodeEvent {
    private static final String TAG = "ForgetValidateCodeEvent";

    public ForgetValidateCodeEvent(int _code) {
        code = _code;
    }

    public int code;
}
