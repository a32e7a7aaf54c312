/*
 * Pairs a string code with an advancedId string, both set in the constructor and public.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 修改高级报警开关
 */
public class AdvanceUpdateEvent {
    public AdvanceUpdateEvent(String _code,
                        String _advancedId ) {
        code = _code;
        advancedId = _advancedId;
    }

    public String code;
    public String advancedId;
}
