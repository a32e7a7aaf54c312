/*
 * Writes a bitmap as JPEG at quality 100 into the app cache directory under the given name,
 * replacing any file there, and returns its absolute path.
 */
package com.dralatro.parenjoy.avatar;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 保存裁剪后的头像，供上传使用
 */
public class FileUtil {

	/** 把图片以JPEG存到缓存目录，返回文件路径 */
	public static String saveFile(Context context, String fileName, Bitmap bitmap) {
		File file = new File(context.getCacheDir(), fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getAbsolutePath();
	}
}
