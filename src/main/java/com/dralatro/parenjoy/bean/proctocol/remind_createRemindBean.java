/*
 * Reminder fields, all strings except the int code; isRepeat holds its flag as text, and
 * remindTime is a string too.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class remind_createRemindBean {
	public String userId;
	public String toUserId;
	public String deviceId;
	public int code;
	public String type;
	public String remindUrl;
	public String remindTime;
	public String remindTitle;
	public String isRepeat; //1=重复，0=不重复
}
