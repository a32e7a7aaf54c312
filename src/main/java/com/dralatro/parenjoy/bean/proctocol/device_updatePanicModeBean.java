/*
 * Four string fields; panicMode holds its mode as text, not as a number.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class device_updatePanicModeBean {
	public String deviceId;
	public String panicMode;// 急救模式 1开启 2关闭
	public String userId;
	public String code;
}
