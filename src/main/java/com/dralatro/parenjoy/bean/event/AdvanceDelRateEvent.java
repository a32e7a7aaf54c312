/*
 * Carries a single string code, set once in the constructor.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 删除报警
 */
public class AdvanceDelRateEvent {

    public AdvanceDelRateEvent(String _code ) {
        code = _code;
    }

    public String code;
}
