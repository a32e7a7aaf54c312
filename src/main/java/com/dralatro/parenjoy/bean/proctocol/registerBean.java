/*
 * Four string fields: code, phone, encoded password and validate code.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class registerBean {
	public String code;
	public String userPhone;
	public String encodePassword;
	public String validateCode;
}
