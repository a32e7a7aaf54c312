/*
 * Carries one integer code, given to the constructor in a public field.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 创建提醒
 */
public class RemindCreateEvent {

    private static final String TAG = "RemindCreateEvent";

    public RemindCreateEvent(int _code) {
        code = _code;
    }

    public int code;
}
