/*
 * Process-wide mutable state kept in the public fields of one eagerly created singleton, which
 * other classes read and write directly. The current user is not cached: getUser reads MyDatabase
 * on every call.
 */
package com.dralatro.parenjoy.utils;

import android.content.Intent;

import com.dralatro.parenjoy.bean.GoogleMapGpsBean;
import com.dralatro.parenjoy.bean.MapGpsBean;
import com.dralatro.parenjoy.bean.TelBean;
import com.dralatro.parenjoy.bean.UserBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 进程内的全局状态
 */
public class STContext {
	private static STContext inst = new STContext();

	/** 网络状态 0:未连接 1:已连接（BusinessManager.onNetworkConnect置1） */
	public int netWorkConnect = 0;
	/** 客服电话 */
	public TelBean telBean = new TelBean();
	/** 为true时显示P02/S12通知（陪伴页面打开时为false） */
	public boolean notRemain = true;
	/** 每个联系人最后一次发送语音的时间 */
	public Map<String, Long> sendTimeMap = new HashMap<String, Long>();
	/** 注册验证码倒计时的剩余时间(毫秒) */
	public long residueTime = 0;
	/** 不再提醒的P02/S12通知（按userId） */
	public Map<String, String> notRemindP02 = new HashMap<String, String>();
	/**
	 * Keyed by userId like notRemindP02, but for S12 notices.
	 */
	public Map<String, String> notRemindS12 = new HashMap<String, String>();
	/** 地图上的牵挂列表 */
	public List<GoogleMapGpsBean> googleMapGpsList = new ArrayList<GoogleMapGpsBean>();
	public List<MapGpsBean> mapGpsList = new ArrayList<MapGpsBean>();
	/** 服务的启动intent */
	public Intent mqttIntent;
	/**
	 * Stored with mqttIntent so both service start intents can be reached later from anywhere in
	 * the process.
	 */
	public Intent messageIntent;

	public static STContext getInst() {
		return inst;
	}

	/**
	 * 当前登录用户：登录时由MyDatabase.saveUser保存，每次从数据库读取，不为null
	 */
	public UserBean getUser() {
		// Each call reads the database again, so repeated calls repeat the read.
		return MyDatabase.getInst().getUser();
	}
}
