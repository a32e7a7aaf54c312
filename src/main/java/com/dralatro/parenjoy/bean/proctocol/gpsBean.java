/*
 * Holds user and device ids, a type, a lastTime string and a PositionBean list that is left null.
 */
package com.dralatro.parenjoy.bean.proctocol;

import com.dralatro.parenjoy.bean.PositionBean;

import java.util.List;

/**
 * 定义GPS信息
 * 
 */
public class gpsBean {
	public String userId;
	public String deviceId;
	public String type;
	public String lastTime;
	public List<PositionBean> gpsList;
}
