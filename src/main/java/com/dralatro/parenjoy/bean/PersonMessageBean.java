package com.dralatro.parenjoy.bean;

/**
 * id is an int, while missingId is a string.
 */
public class PersonMessageBean {
  
	public String personFeature;  //身体特征
	public String missingId; //消息id
	
	public int id;   //消息类型
	public String missingName; //走失人姓名
	public String missingSex;  //性别
	public String missingBirth; //走失人出生日期
	public String missingPlace; //走失地点
	public String missingDate;  //走失时间
	public String personIcon;  //头像
}
