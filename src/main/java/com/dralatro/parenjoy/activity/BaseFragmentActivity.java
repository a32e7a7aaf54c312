/*
 * Provides static wrappers that hand the round progress dialog to the ProcessDialog singleton, and
 * an instance method that, after an operation fails for lack of a permission, offers to open this
 * app's page in system settings.
 */
package com.dralatro.parenjoy.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.dralatro.parenjoy.view.ProcessDialog;

/**
 * 所有Activity的基类：圆形进度框、缺少权限时的提示。
 * 不设置布局，不注册EventBus（子类自己注册）。
 */
public class BaseFragmentActivity extends FragmentActivity {

	/**
	 * 显示圆形进度框（同一时间只有一个，由ProcessDialog持有）
	 */
	public static void showRoundProcessDialog(Context mContext, boolean cancelable) {
		ProcessDialog.getInst().showRoundProcessDialog(mContext, cancelable);
	}

	/**
	 * 关闭圆形进度框，没有显示时什么也不做
	 */
	public static void closeRoundProcessDialog() {
		ProcessDialog.getInst().closeRoundProcessDialog();
	}

	/**
	 * 操作因缺少权限失败后，提示用户去应用设置里打开该权限
	 * @param name 权限名称，如"录音"
	 * @param flag 1:关闭提示后停留本页  0:同1（调用处只用到这两个值）
	 */
	public void AskForPermission(String name, int flag) {
		// No dialog is built once the activity is finishing, because its window is about to go
		// away.
		if (isFinishing()) {
			return;
		}
		new AlertDialog.Builder(this)
				.setTitle("权限申请")
				.setMessage("缺少" + name + "权限，请在设置-应用-权限中开启" + name + "权限")
				.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						// A "package" URI carrying this app's package name targets
						// ACTION_APPLICATION_DETAILS_SETTINGS at this app; a failure to start it
						// is caught and only logged.
						intent.setData(Uri.fromParts("package", getPackageName(), null));
						try {
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
