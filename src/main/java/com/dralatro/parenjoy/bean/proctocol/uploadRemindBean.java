package com.dralatro.parenjoy.bean.proctocol;

import java.io.File;

public class uploadRemindBean {
	public String userId;// 用户id
	public String mflag;// 语音模块 1alert提醒语音！！ 2=消息的5秒语音
	public int code;
	public File file;
	public String mongoId;// 语音id
}
