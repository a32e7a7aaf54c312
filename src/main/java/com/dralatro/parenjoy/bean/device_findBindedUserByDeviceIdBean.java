/*
 * Holds one user's icon, name and phone number as public strings.
 */
package com.dralatro.parenjoy.bean;

public class device_findBindedUserByDeviceIdBean {

	public String icon;  //圆环图标
	public String userName;  //圆环名称
	
	public String userPhone;
}
