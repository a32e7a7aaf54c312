/*
 * Plays one sound at a time through a single MediaPlayer held by a singleton. Both start methods
 * first stop any current sound, then create a player, store the listener and prepare
 * asynchronously; playback begins in onPrepared. Completion, errors, setup failures and stop all
 * go through finish, which releases the player and fires onStop at most once per player.
 */
package com.dralatro.parenjoy.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

/**
 * 播放语音(本地路径或http地址)或提示音，同一时间只播放一个。
 * 播放结束、被停止或无法播放时回调onStop。
 */
public class AudioPlayAmr {
	/** 提示音 */
	public static final int SOUND_RING = 1;

	private static AudioPlayAmr inst = new AudioPlayAmr();

	private MediaPlayer player;
	private OnAudioPlayListener listener;

	public static AudioPlayAmr getInst() {
		return inst;
	}

	/** 播放文件路径或URL */
	public void start(String path, OnAudioPlayListener l) {
		// Stopping first means the previous listener gets onStop before the new sound is set up.
		stop();
		synchronized (this) {
			listener = l;
			try {
				player = new MediaPlayer();
				player.setDataSource(path);
				prepareAndPlay();
			} catch (Exception e) {
				e.printStackTrace();
				// If the player was created, finish releases it and calls onStop on l, so the
				// caller still learns that playback ended.
				finish(player);
			}
		}
	}

	/**
	 * 播放提示音。应用没有自带的声音文件，所以用系统默认的通知铃声。
	 */
	public void start(int sound, OnAudioPlayListener l) {
		stop();
		synchronized (this) {
			listener = l;
			try {
				player = new MediaPlayer();
				player.setDataSource(AppContext.getInst(),
						RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				// The stream type is set before preparing so that it takes effect for this player.
				player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				prepareAndPlay();
			} catch (Exception e) {
				e.printStackTrace();
				finish(player);
			}
		}
	}

	/** 停止播放 */
	public void stop() {
		finish(player);
	}

	private void prepareAndPlay() {
		final MediaPlayer mp = player;
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer p) {
				p.start();
			}
		});
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer p) {
				finish(p);
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer p, int what, int extra) {
				finish(p);
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		mp.prepareAsync();
	}

	/** 释放mp（若仍是当前播放器）并回调onStop */
	private void finish(MediaPlayer mp) {
		OnAudioPlayListener l;
		synchronized (this) {
			// Ignores callbacks from a player that has since been replaced or already finished. A
			// late completion of an old sound therefore cannot release the new one or fire onStop
			// twice.
			if (mp == null || mp != player) {
				return;
			}
			l = listener;
			listener = null;
			player = null;
			try {
				mp.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The listener is called after the lock is released and after it has been cleared, so
		// onStop may start another sound.
		if (l != null) {
			l.onStop();
		}
	}
}
