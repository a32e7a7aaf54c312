/*
 * One message about a user, with request state and a numeric-string type code.
 */
package com.dralatro.parenjoy.bean;

public class MessageUserBean {
 
	public int id;
	public String userId;
	
	public String userName;
	public String content;  //消息标题
	public String userIcon;
	public String state;    // 0请求中，1接受
    public String userPhone;
	public String time;
	
	public String type;//1是绑定请求 2是装置的分享 3 好友请求
}
