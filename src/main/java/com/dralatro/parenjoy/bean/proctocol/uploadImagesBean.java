/*
 * Holds a user id, int mflag and code, a list of URL strings and a File array of images.
 */
package com.dralatro.parenjoy.bean.proctocol;

import java.io.File;
import java.util.List;

public class uploadImagesBean {
	public String userId;// 用户id
	public int mflag;// img 1 alert提醒语音！！ 2=个人照片
	public int code;
	public List<String> urlList;
	public File[] images;
}
