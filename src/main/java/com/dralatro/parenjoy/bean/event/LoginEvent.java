/*
 * Carries an integer code together with a UserBean, both handed to the constructor and kept
 * public.
 */
package com.dralatro.parenjoy.bean.event;

import com.dralatro.parenjoy.bean.UserBean;

/**
 * 登陆
 */
public class LoginEvent {

    private static final String TAG = "LoginEvent";

    public LoginEvent(int _code, UserBean _user) {
        code = _code;
        user = _user;
    }

    public int code;
    public UserBean user;
}
