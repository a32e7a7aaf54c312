/*
 * Same fields as gpsBean apart from lastTime: ids, a type and a PositionBean list.
 */
package com.dralatro.parenjoy.bean.proctocol;

import com.dralatro.parenjoy.bean.PositionBean;

import java.util.List;

/**
 * 定义记录信息
 * 
 */
public class lastGpsBean {
	public String userId;
	public String deviceId;
	public String type;
	public List<PositionBean> gpsList;
}
