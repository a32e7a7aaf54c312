/*
 * Singleton set of helpers: MD5 hex digests, ZXing barcode bitmaps, a cached device identifier,
 * random digit strings, and byte-array and file operations. The random source and the identifier
 * are its only instance state; the identifier is computed once under the instance lock and then
 * reused. Failures are handled differently per method: Md5 wraps them in RuntimeException, the
 * code generator returns null, getByte throws IOException and saveFile only prints the error.
 */
package com.dralatro.parenjoy.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Random;

/**
 * 业务工具：加密、二维码、设备ID、字节处理
 */
public class STBusiness {
	private static STBusiness inst = new STBusiness();
	private Random random = new Random();
	private String deviceId;

	public static STBusiness getInst() {
		return inst;
	}

	/** MD5，32位小写 */
	public String Md5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking to 0..255 and padding to two digits gives every byte exactly two hex
				// characters. For example, byte -1 becomes "ff", so the 16 MD5 bytes give 32
				// characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 生成二维码图片 */
	public Bitmap Create2DCode(String str, BarcodeFormat format) {
		// Requests 400 by 400 pixels. ZXing may return a matrix of a different size, which is why
		// width and height are read back below.
		int size = 400;
		try {
			BitMatrix matrix = new MultiFormatWriter().encode(str, format, size, size);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Pixels are stored row by row, so (x, y) sits at y * width + x; set modules
					// become black and the rest white.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 设备唯一ID（MQTT clientId，不超过23位） */
	public synchronized String getAndroidDeviceId() {
		if (deviceId == null) {
			deviceId = Settings.Secure.getString(AppContext.getInst().getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (TextUtils.isEmpty(deviceId)) {
				// Without an ANDROID_ID, a random 64-bit value of at most 16 hex characters is
				// used instead. It is cached only in this field, so it changes in each new
				// process.
				deviceId = Long.toHexString(random.nextLong());
			}
		}
		return deviceId;
	}

	/** 长度为len的随机数字串 */
	public String getFixLenthString(int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			// Each position gets a digit from 0 to 9, and leading zeros are kept; len 0 gives an
			// empty string.
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	/** 读取文件的全部字节 */
	public byte[] getByte(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Reads in 4 KB chunks until the end of the stream. The finally block closes the
			// stream even when a read fails.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** 合并两个字节数组 */
	public byte[] byteMerger(byte[] byte1, byte[] byte2) {
		// byte1 comes first, then byte2. For example, lengths 3 and 2 give a 5-byte array with
		// byte2 starting at index 3.
		byte[] result = new byte[byte1.length + byte2.length];
		System.arraycopy(byte1, 0, result, 0, byte1.length);
		System.arraycopy(byte2, 0, result, byte1.length, byte2.length);
		return result;
	}

	/** 从begin开始截取count个字节 */
	public byte[] subBytes(byte[] src, int begin, int count) {
		byte[] result = new byte[count];
		// Throws ArrayIndexOutOfBoundsException when begin + count goes past src.length.
		System.arraycopy(src, begin, result, 0, count);
		return result;
	}

	/** 字节写入文件 */
	public void saveFile(byte[] data, String filePath) {
		FileOutputStream out = null;
		try {
			File file = new File(filePath);
			if (file.getParentFile() != null) {
				// Creates missing parent directories so that opening the stream does not fail on
				// them.
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			out.write(data);
		} catch (IOException e) {
			// Errors are only printed; the caller gets no signal that the write failed.
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
