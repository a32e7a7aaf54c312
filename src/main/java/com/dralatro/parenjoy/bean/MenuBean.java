package com.dralatro.parenjoy.bean;

/**
 * menuIcon holds an int resource value.
 */
public class MenuBean {

	public String menuName;
	
	public int menuType;  //标识更改头像或者更换背景  0头像  1背景
	
	public int menuIcon;
	
}
