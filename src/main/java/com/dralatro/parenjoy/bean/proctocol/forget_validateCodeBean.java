/*
 * Phone and validate code strings, together with an int code field.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class forget_validateCodeBean {
	public String userPhone;// 用户手机号码
	public String validateCode;// 验证码
	public int code;
}
