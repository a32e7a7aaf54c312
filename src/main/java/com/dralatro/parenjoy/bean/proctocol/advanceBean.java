/*
 * Holds a code, two open flags and two AdvanceRate lists, data and saveData, which both start
 * null.
 */
package com.dralatro.parenjoy.bean.proctocol;

import com.dralatro.parenjoy.bean.AdvanceRate;

import java.util.List;

public class advanceBean {
	public String code;
	public List<AdvanceRate> data;
	public String isMotionOpen;//0/1
	public String isSaveOpen;//0/1
	public List<AdvanceRate> saveData;
}
