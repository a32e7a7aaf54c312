/*
 * Builds unique AMR file paths in a voice directory, preferring the app's external files area and
 * falling back to internal storage when that is unavailable.
 */
package com.dralatro.parenjoy.utils;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 语音文件路径
 */
public class FileUtils {
	private static final AtomicInteger count = new AtomicInteger();

	/** 新的语音文件(AMR)路径，每次调用都不同，目录已创建 */
	public static String getFilePath() {
		File dir = AppContext.getInst().getExternalFilesDir("voice");
		if (dir == null) {
			dir = new File(AppContext.getInst().getFilesDir(), "voice");
		}
		dir.mkdirs();
		// The counter suffix keeps two paths made in the same millisecond distinct.
		return new File(dir, System.currentTimeMillis() + "_" + count.incrementAndGet() + ".amr").getAbsolutePath();
	}
}
