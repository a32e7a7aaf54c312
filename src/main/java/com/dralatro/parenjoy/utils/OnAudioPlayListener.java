/*
 * Single callback that AudioPlayAmr invokes once when a sound it started ends.
 */
package com.dralatro.parenjoy.utils;

/**
 * 播放结束（播完、被停止或无法播放）
 */
public interface OnAudioPlayListener {
	void onStop();
}
