/*
 * Records microphone audio to AMR-NB files through one singleton MediaRecorder. start opens a new
 * file path from FileUtils and launches a polling thread that samples amplitude every 200 ms and
 * reports decibels. stop finalises the file and reports either the item or MSG_STOP_ERROR. Shared
 * fields are guarded by the instance lock, and callbacks run outside it, on the polling thread or
 * the thread that calls stop.
 */
package com.dralatro.parenjoy.utils;

import android.media.MediaRecorder;

import java.io.File;

/**
 * AMR录音。start/stop失败时抛出IllegalStateException；每段录音只回调一次onSuccess。
 */
public class AudioRecord {
	/** onMessgae：停止录音失败（录音太短或没有数据） */
	public static final int MSG_STOP_ERROR = 1;
	/** 音量检测间隔(毫秒) */
	private static final int SPACE = 200;

	private static AudioRecord inst = new AudioRecord();

	private MediaRecorder recorder;
	private OnAudioRecorderListener listener;
	private String filePath;
	/**
	 * Latest raw amplitude; it stays at 1 or more while recording.
	 */
	private int vocNum;

	public static AudioRecord getInst() {
		return inst;
	}

	/** 开始录音；已在录音时先丢弃上一段 */
	public synchronized void start(OnAudioRecorderListener l) throws IllegalStateException {
		if (recorder != null) {
			release();
		}
		listener = l;
		filePath = FileUtils.getFilePath();
		// Starts at 1 until the first sample arrives.
		vocNum = 1;
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(filePath);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			// 没有录音权限或麦克风被占用
			release();
			// Failure leaves recorder and listener cleared, so getVocNum returns -1 and a later
			// stop throws.
			throw new IllegalStateException(e);
		}
		// The polling thread is tied to this recorder instance and ends once a later start or stop
		// replaces or clears it.
		final MediaRecorder current = recorder;
		new Thread() {
			@Override
			public void run() {
				updateMicStatus(current);
			}
		}.start();
	}

	/** 停止录音并回调onSuccess；没有在录音时抛出IllegalStateException */
	public void stop() throws IllegalStateException {
		OnAudioRecorderListener l;
		AudioItem item = null;
		synchronized (this) {
			if (recorder == null) {
				throw new IllegalStateException("not recording");
			}
			l = listener;
			try {
				recorder.stop();
				item = new AudioItem();
				item.filePath = filePath;
			} catch (RuntimeException e) {
				// A failed stop leaves an unusable file, so the file is deleted and the caller
				// gets MSG_STOP_ERROR instead of an item.
				new File(filePath).delete();
			}
			release();
		}
		if (l != null) {
			if (item != null) {
				l.onSuccess(item);
			} else {
				l.onMessgae(MSG_STOP_ERROR);
			}
		}
	}

	/** 录音中返回当前音量(不为0)，没有录音时返回-1 */
	public synchronized int getVocNum() {
		return recorder == null ? -1 : vocNum;
	}

	private void release() {
		if (recorder != null) {
			try {
				recorder.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			recorder = null;
		}
		listener = null;
	}

	/** 录音期间定时取音量，换算成分贝(最大约90)回调 */
	private void updateMicStatus(MediaRecorder r) {
		while (true) {
			OnAudioRecorderListener l;
			double db = 0;
			synchronized (this) {
				if (recorder != r) {
					return;
				}
				l = listener;
				int amplitude;
				try {
					amplitude = r.getMaxAmplitude();
				} catch (Exception e) {
					amplitude = 0;
				}
				// An amplitude of 0, or a failed read, is stored as 1, so getVocNum never returns
				// 0 while recording.
				vocNum = Math.max(1, amplitude);
				if (amplitude > 1) {
					// For example, amplitude 1000 gives 20 * 3 = 60 dB and the 16-bit maximum
					// 32767 gives about 90.3 dB; amplitudes of 0 or 1 report 0.
					db = 20 * Math.log10(amplitude);
				}
			}
			if (l != null) {
				l.onDecibelsChange(db);
			}
			try {
				Thread.sleep(SPACE);
			} catch (InterruptedException e) {
				// An interrupt ends polling early.
				return;
			}
		}
	}
}
