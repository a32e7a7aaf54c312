/*
 * Carries one integer code, set at construction in a public field.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 返回忘记密码的验证码
 */
public class ForgetCodeEvent {

    private static final String TAG = "ForgetCodeEvent";

    public ForgetCodeEvent(int _code) {
        code = _code;
    }

    public int code;
}
