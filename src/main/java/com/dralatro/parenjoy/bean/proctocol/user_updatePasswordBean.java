/*
 * Four string fields; code is text here rather than an int.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class user_updatePasswordBean {
	public String userId;
	public String encodePassword;// 旧密码
	public String newPassword;// 新密码
	public String code;
}
