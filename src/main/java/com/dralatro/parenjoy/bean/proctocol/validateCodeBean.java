/*
 * Phone number string and int code only, the same shape as forgetCodeBean.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class validateCodeBean {
	public String userPhone;// 用户手机号码
	public int code;
}
