/*
 * Untitled dialog on a transparent window that shows one image, which setBackground swaps by
 * resource id while recording. A touch outside does not close it.
 */
package com.dralatro.parenjoy.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageView;

/**
 * 录音时显示音量（或取消）图片的对话框
 */
public class VoiceProgressDialog extends Dialog {
	private ImageView imageView;

	public VoiceProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		imageView = new ImageView(context);
		setContentView(imageView);
		// Transparent, so only the image shows and no dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
	}

	public static VoiceProgressDialog createDialog(Context context) {
		return new VoiceProgressDialog(context);
	}

	/** 显示的图片 */
	public void setBackground(int resId) {
		imageView.setImageResource(resId);
	}
}
