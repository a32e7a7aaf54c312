/*
 * One File and a url string with user id and int code; mflag is a string here, unlike the int in
 * uploadImagesBean.
 */
package com.dralatro.parenjoy.bean.proctocol;

import java.io.File;

public class uploadImgBean {
	public String userId;// 用户id
	public String mflag;// 图片模块 1-用户头像修改 2-失踪时的修改
	public int code;
	public File image;
	public String url;
}
