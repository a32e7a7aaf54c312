/*
 * Carries only a string code field, which stays null until it is set.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class advance_delRateBean {
	public String code;
}
