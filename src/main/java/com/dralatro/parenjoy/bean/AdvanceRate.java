package com.dralatro.parenjoy.bean;

import java.io.Serializable;

/**
 * Every field is kept as a String as it is received.
 */
public class AdvanceRate implements Serializable{

	public String advancedId; //高级策略id
	public String deviceId;  //设备id
	public String rate;   //时间间隔
	public String discribte; //策略描述
	public String startTime; //开始时间
	public String stopTime;  //结束时间
	public String isopen;  //是否开启
}
