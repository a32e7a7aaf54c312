/*
 * Carries a single string code, assigned in the constructor.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 删除足迹
 */
public class TravelDeleteTravelEvent {
    public TravelDeleteTravelEvent(String _code ) {
        code = _code;
    }

    public String code;
}
