/*
 * Holds reminder target ids, a type and a RemindBean list; userId is preset while the object is
 * built.
 */
package com.dralatro.parenjoy.bean.proctocol;

import com.dralatro.parenjoy.bean.RemindBean;
import com.dralatro.parenjoy.utils.STContext;

import java.util.List;

/**
 * 定义提醒信息
 * 
 */
public class remindBean {
	public String deviceId;
	/**
	 * Runs on every new instance, so a null from getUser() here throws NullPointerException during
	 * construction.
	 */
	public String userId = STContext.getInst().getUser().getUserId();
	public String toUserId;
	public String type;
	public List<RemindBean> remindList;
}
