/*
 * Public-field record of one travel entry; imageList is an array that stays null until assigned.
 */
package com.dralatro.parenjoy.bean.proctocol;

/**
 * 定义旅行信息结构
 * 
 */
public class Travel {
	public String travelId;
	public String gpsId;
	public String deviceId;
	public String[] imageList;
	public String coverUrl;
	public String content;
}
