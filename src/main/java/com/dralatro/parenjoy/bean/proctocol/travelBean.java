/*
 * Ids, a nested Travel record and a string code in public fields.
 */
package com.dralatro.parenjoy.bean.proctocol;

/**
 * 定义旅行信息
 * 
 */
public class travelBean {
	public String userId;
	public String deviceId;
	public String gpsId;
	public Travel travel;
	public String code;
}
