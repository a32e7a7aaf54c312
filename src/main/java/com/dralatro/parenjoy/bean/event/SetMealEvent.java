/*
 * Wraps a list of SetmealBean in a public field, stored by reference; its TAG constant is public.
 */
package com.dralatro.parenjoy.bean.event;

import com.dralatro.parenjoy.bean.SetmealBean;

import java.util.List;

/**
 * 套餐列表
 */
public class SetMealEvent {

    public static final String TAG = "SetMealEvent";

    public SetMealEvent(List<SetmealBean> _setMealList) {
        setMealList = _setMealList;
    }

    public List<SetmealBean> setMealList;
}
