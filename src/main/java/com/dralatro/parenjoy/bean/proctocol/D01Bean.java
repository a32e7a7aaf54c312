/*
 * Holds two public string fields, an imei and a state, with no logic.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class D01Bean {
	public String imei;
	public String state;
}
