/*
 * Phone, encoded password string and an int code that defaults to zero.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class forgetBean {
	public String userPhone;// 用户手机号码
	public String encodePassword;// 加密密码
	public int code;
}
