/*
 * Carries a string code only, set by the constructor and left public.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 设置提醒开关
 */
public class RemindUpdateIsUseEvent {

    private static final String TAG = "RemindUpdateIsUseEvent";

    public RemindUpdateIsUseEvent(String _code) {
        code = _code;
    }

    public String code;
}
