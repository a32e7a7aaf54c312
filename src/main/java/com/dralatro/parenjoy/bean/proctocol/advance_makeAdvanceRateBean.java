/*
 * Single public string code field with no methods, so callers fill it directly.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class advance_makeAdvanceRateBean {
	public String code;
}
