/*
 * Keeps one shared round progress dialog. Showing a dialog always dismisses and drops the previous
 * one first, and any screen can close the current one, which dismisses it and forgets it.
 */
package com.dralatro.parenjoy.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.dralatro.parenjoy.R;

/**
 * 圆形进度框：全应用同一时间只显示一个，任何地方都可以关闭它。
 */
public class ProcessDialog {
	private static ProcessDialog inst = new ProcessDialog();
	private Dialog dialog;

	public static ProcessDialog getInst() {
		return inst;
	}

	public void showRoundProcessDialog(Context context, boolean cancelable) {
		closeRoundProcessDialog();
		// A finishing activity gets no dialog, and the field stays null after the close above.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.process_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 没有显示或所属Activity已经销毁时什么也不做
	 */
	public void closeRoundProcessDialog() {
		if (dialog != null) {
			// Dismissing a dialog whose window is already gone can throw, and the error is only
			// printed.
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared even when dismiss failed, so a second close does nothing.
			dialog = null;
		}
	}
}
