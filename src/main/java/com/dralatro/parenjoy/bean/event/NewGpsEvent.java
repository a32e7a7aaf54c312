/*
 * Wraps a list of Gps, kept by reference in a public field.
 */
package com.dralatro.parenjoy.bean.event;

import com.dralatro.parenjoy.bean.Gps;

import java.util.List;

/**
 * 新gps数据
 */
public class NewGpsEvent {

    public NewGpsEvent(List<Gps> _list) {
        list = _list;
    }

    public List<Gps> list;
}
