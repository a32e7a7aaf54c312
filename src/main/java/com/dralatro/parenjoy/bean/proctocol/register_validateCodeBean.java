/*
 * Code, phone and validate code strings, with no password field.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class register_validateCodeBean {
	public String code;
	public String userPhone;
	public String validateCode;
}
