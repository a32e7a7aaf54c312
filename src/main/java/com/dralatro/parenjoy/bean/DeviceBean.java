package com.dralatro.parenjoy.bean;

import java.io.Serializable;

public class DeviceBean implements Serializable {

	/**
	 * Fixed version id for serialized copies.
	 */
	private static final long serialVersionUID = 1L;

	public String deviceId;           // DeviceId
	public String imei;           	  // IMEI
	public String userId;      	      // UserID
	public String icon;               // 图标
	/**
	 * Flags here are strings "0" or "1", not booleans.
	 */
	public String isLocation;         // 是否首页定位0否,1是
	public String locationRate; 	  // 位置上传频率 分钟（0:表示单次上传
	public String phone;     		  // SIM卡号
	public String version; 		      // 设备软件版本
	public String type;     		  // 设备型号
	public String createTime;  	      // 创建时间
	public String state;    		  // 在线状态  0 不在线 1 在线
	public String wifiState;          // 是否启动了WIFI定位(0不启动 1启动)
	public String gpsState;           // 是否启动了GPS定位(0不启动 1启动)
	public String residentLocation;   // 家的位置
	public String residentRadius;     // 家的半径
	public String emergencyPhone;     // 紧急呼唤电话(最多五个手机号码，用英文逗号“,”隔开)
	/**
	 * Defaults to an empty string instead of null, unlike the other fields.
	 */
	public String volume = ""; 			  // 音量的大小 (范围是 0~100)
	public String shockState;         // 震动状态 ( 0：关闭 1：开启)
	public String ledState;           // LED灯的状态(0：关闭 1：开启)
	public String closeLock;          // 远程关机 ( 0：关闭 1：开启)
	public String batteryRemind;      // 低电报警(0：不 1：报)
	public String visibel;            // 是否隐藏(0：不 1：隐)

	public String remark;             // 备注
	public String validityPeriod;      // 设备有效期
	public String  healthLastUpdateTime; //健康状况最后更新时间 
}
