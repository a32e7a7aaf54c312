package com.dralatro.parenjoy.bean.proctocol;

public class remoteShutdownBean {
	public String imei;
	/**
	 * The state is a string code: "0" power on, "1" power off, "2" restart.
	 */
	public String state;// 0开机 1关机 2 重启
	public String code;
}
