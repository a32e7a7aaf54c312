package com.dralatro.parenjoy.bean;

/**
 * Every field is a string taken as received.
 */
public class MessageEmergencyBean {
 
	public String missingId;  //消息id
	public String personIcon; //头像
	
	public String personFeature;//身体特征
	public String missingName; //走失人姓名
	public String missingBirth; //走失人出生日期
	public String missingPlace; //走失地点
	public String missingDate;  //走失时间
}
