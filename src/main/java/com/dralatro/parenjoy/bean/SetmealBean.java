package com.dralatro.parenjoy.bean;

/**
 * The price and duration are kept as strings.
 */
public class SetmealBean {

	public String id;    //套餐id
	public String duration;  //套餐时长
	public String price;     //价格
}
