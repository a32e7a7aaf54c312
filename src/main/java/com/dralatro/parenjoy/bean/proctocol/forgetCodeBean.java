/*
 * Only a phone number string and an int code, with no password field.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class forgetCodeBean {
	public String userPhone;// 用户手机号码
	public int code;
}
