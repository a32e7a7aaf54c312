/*
 * Holds a single string code, set in the constructor, publicly readable.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 完成注册
 */
public class RegisterEvent {

    private static final String TAG = "RegisterEvent";

    public RegisterEvent(String _code) {
        code = _code;
    }

    public String code;
}
