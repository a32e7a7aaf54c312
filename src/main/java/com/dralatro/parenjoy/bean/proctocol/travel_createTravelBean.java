package com.dralatro.parenjoy.bean.proctocol;

public class travel_createTravelBean {
	public String userId;// 用户id
	public String deviceId;// 模块id
	public String gpsId;// gps_id
	public String code;
	/**
	 * Several image addresses travel in this one string, separated by semicolons, unlike
	 * Travel.imageList which carries them as an array.
	 */
	public String imagesUrl;// 图片地址,多张图片,分号分隔
	public String coverUrl;// 封面图片
	public String content;// 备注
	public String travelId;// 旅行id
}
