/*
 * Carries one string code, passed in through the constructor.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 创建高级报警
 */
public class AdvanceMakeAdvanceRateEvent {

    public AdvanceMakeAdvanceRateEvent(String _code ) {
        code = _code;
    }

    public String code;
}
