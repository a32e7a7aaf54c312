/*
 * Holds only an integer code, supplied at construction and exposed as a public field.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 删除提醒
 */
public class RemindDeleteRemindEvent {

    private static final String TAG = "RemindDeleteRemindEvent";

    public RemindDeleteRemindEvent(int _code) {
        code = _code;
    }

    public int code;
}
