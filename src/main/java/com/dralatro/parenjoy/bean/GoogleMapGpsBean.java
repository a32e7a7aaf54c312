/*
 * Holds one tracked device's state for a Google Maps screen: its marker, badge views, online
 * state, distance color, upload rate and last position. Only strings and a few values are plain
 * data.
 */
package com.dralatro.parenjoy.bean;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.Serializable;

public class GoogleMapGpsBean implements Serializable{
	private static final long serialVersionUID = 2L;
	
	public String id;  //id
	public String type;  //离线消息 on下线消息  
	public String icon; //头像url
	public String userPhone; 
	public String imei;
	public Marker marker; //GPS标记
	public TextView tv_badge;  //显示数字
	public BadgeView badge;   //数字标记
	public String state;   //在线状态0 不在线 1 在线
	public int color;      //gps距离颜色
	public String locationRate;  //位置上传频率 分钟
	/**
	 * Boxed Boolean, so it is null until set.
	 */
	public Boolean latestInfo; //判断数据是否最新
	public LatLng lastLatLng;
}
