/*
 * Pairs a string code with an advancedId string; both default to null.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class advance_insertAndUpdateBean {
	public String code;
	public String advancedId;
}
