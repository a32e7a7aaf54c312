/*
 * Single point field, stored as a string rather than as a number.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class point_userTotalBean {
	public String point;
}
