/*
 * Phone, encoded password, int code and a UserBean that starts null.
 */
package com.dralatro.parenjoy.bean.proctocol;

import com.dralatro.parenjoy.bean.UserBean;

public class loginBean {
	public String userPhone;
	public String encodePassword;
	public int code;
	public UserBean user;
}
