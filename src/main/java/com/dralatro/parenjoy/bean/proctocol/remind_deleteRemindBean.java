/*
 * Just a remind id string and an int code that defaults to zero.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class remind_deleteRemindBean {
	public String remindId;
	public int code;
}
