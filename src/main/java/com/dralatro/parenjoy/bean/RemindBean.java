/*
 * One reminder for a device: title, alarm time, type, the users and device involved, and repeat,
 * enabled and popup flags, all stored as strings.
 */
package com.dralatro.parenjoy.bean;

import java.io.Serializable;

public class RemindBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String remindId;
	public String remindTitle;     // 标题
	public String remindTime;      // 闹钟时间  YYYY-mm-dd  HH:MM
	public String remindUrl;       // 更新信息
	public String type;            // 类别 
	public String userId;
	public String toUserId;
	public String deviceId;
	/**
	 * Starts as "0", so a new reminder has a repeat value before any is chosen.
	 */
	public String isRepeat = "0";       // 是否重复：每天（00-06）
	public String isUse;           // 是否启用：启用（0-1）
	public String isRemind;        // 是否弹出：弹出（0-1）
	public String createTime;      // 创建时间
}
