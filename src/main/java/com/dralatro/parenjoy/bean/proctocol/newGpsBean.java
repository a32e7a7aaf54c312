/*
 * Holds ids, a type, a Gps list and two boxed Long times, so dateTime and durationTimep may be
 * null, unlike a primitive long.
 */
package com.dralatro.parenjoy.bean.proctocol;

import com.dralatro.parenjoy.bean.Gps;

import java.util.List;

/**
 * 定义新增GPS轨迹
 * 
 */
public class newGpsBean {
	public String userId;
	public String deviceId;
	public String type;
	public Long dateTime;
	public Long durationTimep;
	public List<Gps> list;
}
