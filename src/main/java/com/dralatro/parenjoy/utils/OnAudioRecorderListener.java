package com.dralatro.parenjoy.utils;

/**
 * 录音回调，可能在非UI线程调用
 */
public interface OnAudioRecorderListener {
	/** 录音完成 */
	void onSuccess(AudioItem item);

	/** 录音出错 */
	void onMessgae(int msg);

	/** 录音中的音量(分贝) */
	void onDecibelsChange(double decibels);
}
