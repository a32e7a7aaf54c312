/*
 * field is an int selector while value holds the new text; code is a string.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class user_updateValueBean {
	public String userId;
	public String code;
	public int field;// 修改的某个属性1-昵称，2-签名
	public String value;// 修改的值
}
