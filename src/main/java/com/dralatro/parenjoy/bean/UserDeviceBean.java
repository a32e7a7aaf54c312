package com.dralatro.parenjoy.bean;

import java.io.Serializable;

/**
 * isflag starts true for each new instance.
 */
public class UserDeviceBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String userDeviceId;    // 关联ID
	public String deviceId;        // DeviceID
	public String imei;			   // IMEI
	public String toUserId;        // 用户ID
	 
	
	public String locationRate;        // 位置上传频率  
	public String gpsState;           // 是否启动了GPS定位(0不启动 1启动)
	public String deviceVersion;        // 设备软件版本
	public String type;           // 设备型号
	public String volume;            // 音量的大小 (范围是 0~100)
	public String shockState;          // 设备运行模式 震动/响铃
	public String createTime;      // 创建时间
	public String userName;
	public String phone;
	public String remark;            // 备注
	public String deviceIcon;
	public String wifiState;         //是否启动了wifi定位功能
	public String validityPeriod;   //设备有效期
	
	/**
	 * Default is true.
	 */
	public boolean isflag = true;
}
