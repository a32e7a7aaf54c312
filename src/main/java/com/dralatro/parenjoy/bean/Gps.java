package com.dralatro.parenjoy.bean;

/**
 * 轨迹点（newGps 返回的 list 元素，由 fastjson 解析）。与 PositionBean 同样的位置字段，
 * 另带该点上的旅程（影像）：travelId 非空表示此点有照片，coverUrl 为封面。
 */
public class Gps {

	public String id;       // GPS_ID，travel / travel_createTravel 的 gpsId
	public String lng;
	public String lat;
	public String sendTime;
	public String deviceId;
	public String userId;
	public String type;
	public String travelId;
	public String coverUrl;
}
