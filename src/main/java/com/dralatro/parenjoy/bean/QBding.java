/*
 * Holds one user's icon, name and phone number.
 */
package com.dralatro.parenjoy.bean;

public class QBding {

	public String icon;
	public String userName;
	public String userPhone;
}
