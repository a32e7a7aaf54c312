/*
 * Wraps a list of RemindBean, stored by reference from the constructor, so later list changes show
 * through.
 */
package com.dralatro.parenjoy.bean.event;

import com.dralatro.parenjoy.bean.RemindBean;

import java.util.List;

/**
 * 获得提醒列表
 */
public class RemindListEvent {

    private static final String TAG = "RemindListEvent";

    public RemindListEvent(List<RemindBean> _list) {
        list = _list;
    }

    public List<RemindBean> list;
}
