package com.dralatro.parenjoy.bean;

/**
 * type is a string code, not a number.
 */
public class MessageMainBean {

	public String messageId;
	public String type;  // 消息分类  0：好友 1：紧急 2：系统
	
}
