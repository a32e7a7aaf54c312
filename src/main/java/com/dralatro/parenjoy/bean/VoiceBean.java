package com.dralatro.parenjoy.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is set, so changing the fields breaks old serialized copies.
 */
public class VoiceBean implements Serializable{
 
	public String voiceContent; //语音内容
	public String voiceId;//服务器生成id
	public String type;   //语音类型
	public boolean isRead = false;
	/**
	 * Holds a FromToType name as a string, compared by text with FromToType.toString().
	 */
	public String fromToType;
	
	public String sendTime; //发送时间
	public String icon;
	public String toUserId;
	public String time;
	/**
	 * Constant names are stored as strings, so renaming a constant breaks stored values.
	 */
	public enum FromToType{
		CHAT_FROM,    //接收者
		CHAT_TO,      //发送者
		CHAT_MIDDLE,   //上述方都适用，如管理员消息
	}
	
	public enum Type{
		MESSAGE_SYS,    //系统消息
		MESSAGE_TEXT,   //文字消息
		MESSAGE_FILE,   //文件消息
		MESSAGE_CAMERA,  //远程拍照
		MESSAGE_REMOTE, //远程定位
		MESSAGE_VIDEO,  //视频
	}
}
