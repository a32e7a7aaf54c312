/*
 * One item of the home ring menu: an id and a name.
 */
package com.dralatro.parenjoy.bean;

/**
 * 首页圆环菜单
 *
 */
public class WheelViewItem {

	public String id;
	public String name;  //圆环名称
}
