/*
 * Remind id, isUse flag and code, all held as strings.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class remind_updateIsUseBean {
	public String remindId;
	public String isUse;
	public String code;
}
