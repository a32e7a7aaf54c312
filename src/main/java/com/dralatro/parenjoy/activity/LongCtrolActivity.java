/*
 * Remote control screen that asks the user to confirm a shutdown or restart of the device whose
 * IMEI arrived in the "imei" extra, then sends the command through BusinessManager. The reply
 * arrives as a RemoteShutdownEvent, which closes the progress dialog and shows a toast for the
 * result code.
 */
package com.dralatro.parenjoy.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.event.RemoteShutdownEvent;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.utils.AppContext;

import de.greenrobot.event.EventBus;

public class LongCtrolActivity extends TitleBaseFragmentActivity implements View.OnClickListener {

	private LinearLayout ll_long_restart;
	private LinearLayout ll_long_close;
	private String imei;


	/**
	 * Codes: "0" is failure, "1" success, "2" device switched off and "3" device not found. Any
	 * other code only closes the dialog.
	 */
	public void onEventMainThread(RemoteShutdownEvent e) {
		closeRoundProcessDialog();
		switch (e.code) {
			case "0":
				AppContext.getInst().showToast("失败");
				break;
			case "1":
				AppContext.getInst().showToast("成功");
				break;
			case "2":
				AppContext.getInst().showToast("设备关机");
				break;
			case "3":
				AppContext.getInst().showToast("设备不存在");
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_long_ctrol);
		initActionBar(getWindow().getDecorView(), "远程控制", R.drawable.default_btn_back_style, -1, -1);
		// Registered in onCreate and unregistered in onDestroy, so replies are handled for as long
		// as the screen exists.
		EventBus.getDefault().register(this);
		imei = getIntent().getStringExtra("imei");
		ll_long_restart = (LinearLayout) this.findViewById(R.id.ll_long_restart);
		ll_long_close = (LinearLayout) this.findViewById(R.id.ll_long_close);

		ll_long_restart.setOnClickListener(this);
		ll_long_close.setOnClickListener(this);
	}

	@Override
	public void onLeftButtonClick() {
		finish();
	}

	@Override
	public void onRight1ButtonClick() {

	}

	@Override
	public void onRight2ButtonClick() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_long_restart:
				show("2");// 0开机 1关机 2重启
				break;
			case R.id.ll_long_close:
				show("1");
				break;
			default:
				break;
		}
	}

	/**
	 * State "1" gets the shutdown warning and any other value gets the restart warning. The
	 * command is sent only from the positive button, after the progress dialog is shown;
	 * cancelling or dismissing sends nothing.
	 */
	private void show(final String state) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (state.equals("1")) {
			builder.setMessage("点击确定后，设备将关机！");
		} else {
			builder.setMessage("点击确定后，设备将重启！");
		}
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				showRoundProcessDialog(LongCtrolActivity.this, false);
				BusinessManager.getInst().sendremoteShutdown(imei, state);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create();
		builder.setCancelable(true);
		builder.show();
	}


}
