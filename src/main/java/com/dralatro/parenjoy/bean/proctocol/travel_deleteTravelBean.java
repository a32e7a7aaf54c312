/*
 * User id, travel id and a string code, with no other fields.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class travel_deleteTravelBean {
	public String userId;// 用户id
	public String travelId;// 旅行id
	public String code;
}
