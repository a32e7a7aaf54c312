/*
 * Four string fields carrying ids, a shock state and a string code.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class device_updateShockStateBean {
	public String deviceId;// 模块id
	public String shockState;// 震动状态
	public String userId;// 用户id
	public String code;
}
