/*
 * Carries the point total as a string, set by the constructor.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 查询积分
 */
public class PointUserTotalEvent {

    public PointUserTotalEvent(String _point) {
        point = _point;
    }

    public String point;
}
