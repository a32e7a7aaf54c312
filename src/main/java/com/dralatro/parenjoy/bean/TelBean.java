/*
 * One saved phone number with its service id and remark.
 */
package com.dralatro.parenjoy.bean;

/** 保存常用电话*/
public class TelBean {
  
	public String serviceId;
	public String tel;
	public String remark;
	
}
