/*
 * Three string fields; code is a string here, so it starts null rather than zero.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class device_updateCloseLockBean {
	public String deviceId;// 模块id
	public String lockState;// 关锁状态
	public String code;
}
