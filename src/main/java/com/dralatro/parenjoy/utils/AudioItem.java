package com.dralatro.parenjoy.utils;

/**
 * 一段录音
 */
public class AudioItem {
	/** 录音文件(AMR)路径 */
	public String filePath;
}
