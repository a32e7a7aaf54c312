/*
 * Runs a camera preview and hands each frame to a zxing QRCodeReader until one decodes, then opens
 * BindCareKeyActivity with the decoded text as the "result" extra and finishes. The camera is
 * opened in onResume and released in onPause, while the surface callbacks set hasSurface. Preview
 * needs both an open camera and a surface, so it starts from whichever of onResume or
 * surfaceCreated comes second.
 */
package com.dralatro.parenjoy.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.dralatro.parenjoy.R;

import java.io.IOException;

/**
 * 扫码绑定：打开相机预览，逐帧用 zxing 识别二维码（应用的二维码内容是用户 / 设备号码），
 * 识别到后带 "result" 打开手动绑定界面 BindCareKeyActivity 并关闭本界面。
 */
public class CaptureActivity extends BaseFragmentActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder holder;
	private boolean hasSurface;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		holder = ((SurfaceView) findViewById(R.id.sv_capture)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		// Camera.open() returns null when there is no back-facing camera and throws when it cannot
		// be opened; both cases end here with the permission prompt and no preview.
		if (camera == null) {
			AskForPermission("相机", 0);
			return;
		}
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		releaseCamera();
		super.onPause();
	}

	private void releaseCamera() {
		if (camera != null) {
			// Clearing the callback first stops further frames from reaching onPreviewFrame before
			// the camera is released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		hasSurface = false;
	}

	/** 预览帧为 NV21，前 width*height 字节即亮度 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// A frame can still arrive after releaseCamera has nulled the field; such frames are
		// ignored.
		if (camera == null) {
			return;
		}
		Camera.Size size = cam.getParameters().getPreviewSize();
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
					data, size.width, size.height, 0, 0, size.width, size.height, false))));
			releaseCamera();
			Intent intent = new Intent(this, BindCareKeyActivity.class);
			intent.putExtra("result", result.getText());
			startActivity(intent);
			finish();
		} catch (ReaderException e) {
			// 本帧没有识别到二维码，等下一帧
		} finally {
			// The reader is reset after every attempt, decoded or not, so no state carries into
			// the next frame.
			reader.reset();
		}
	}
}
