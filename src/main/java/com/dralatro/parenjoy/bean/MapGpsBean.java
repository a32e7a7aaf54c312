package com.dralatro.parenjoy.bean;

import android.widget.TextView;

import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.Serializable;

/**
 * The map overlay and view fields do not serialize; the bean is only usable in memory with them
 * set.
 */
public class MapGpsBean implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Default speed value is 48.
	 */
	public int progress = 48;   //运动速度
	
	public String id;  //是bd定位还是gps定位 bd  gps
	public String type;  //在线消息 on    离线offline
	public Overlay overlay;  // 点标记(百度地图)
	public Overlay overlayIcon;  //  头像标记(百度地图)
	public BadgeView badge;
	public TextView tv_badge;
	public String icon; //头像url
	public String userPhone;
	public String imei;
	public int color;      //gps距离颜色
	public LatLng lastLatlng;
	public String coverUrl;  // 旅行封面url
	public String travelId;
	public String locationRate;  //位置上传频率 分钟
	public Boolean latestInfo; //判断数据是否最新
	public String state;   //在线状态0 不在线 1 在线
}
