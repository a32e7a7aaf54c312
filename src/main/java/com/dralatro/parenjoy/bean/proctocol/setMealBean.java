/*
 * Wraps one SetmealBean list in a field that starts null.
 */
package com.dralatro.parenjoy.bean.proctocol;

import com.dralatro.parenjoy.bean.SetmealBean;

import java.util.List;

public class setMealBean {
	public List<SetmealBean> setMealList;
}
