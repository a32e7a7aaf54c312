package com.dralatro.parenjoy.bean.proctocol;

public class C12Bean {
	public String userId;//用户id
	public String toUserId;//好友id
	public String userPhone;//用户手机号码
	public String toUserPhone;//对方手机号码
}
