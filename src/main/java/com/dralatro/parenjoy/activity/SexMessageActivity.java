/*
 * Lets the user pick a sex with two radio buttons, preselected from the "default" extra, and saves
 * the choice through the server. The confirm button stores "1" or "0" in select, adds it to the
 * launching intent as "rs", sends the update request and shows a blocking progress dialog. The
 * reply arrives on the main thread as UserUpdateEvent. Only a successful reply writes SEX locally
 * and returns the intent to the caller. EventBus registration in onCreate and unregistration in
 * onDestroy limit replies to this screen's lifetime.
 */
package com.dralatro.parenjoy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.event.UserUpdateEvent;
import com.dralatro.parenjoy.bean.proctocol.user_updateValueBean;
import com.dralatro.parenjoy.enume.UpdateUserFlag;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.utils.MyDatabase;
import com.dralatro.parenjoy.utils.STContext;

import de.greenrobot.event.EventBus;

public class SexMessageActivity extends TitleBaseFragmentActivity implements View.OnClickListener {
	private RadioButton mRadio1, mRadio2;
	/**
	 * The launching intent is reused as the result intent, so the caller gets back its own extras
	 * plus "rs".
	 */
	private Intent data;
	/**
	 * select is read by the reply handler, so it must be set by a confirm click before any reply
	 * arrives.
	 */
	private String defaultSex, select;

	// 服务器保存性别（code "1"）后写入本地并返回
	public void onEventMainThread(UserUpdateEvent event) {
		closeRoundProcessDialog();
		// Any other code only dismisses the dialog and leaves the screen open, so the user can
		// confirm again.
		if ("1".equals(event.code)) {
			MyDatabase.getInst().updateUser("SEX", select);
			setResult(RESULT_OK, data);
			finish();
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
		setContentView(R.layout.set_sex);
		// Registered before any request can be sent, so no reply is missed.
		EventBus.getDefault().register(this);
		initActionBar(getWindow().getDecorView(), getString(R.string.sextitle), R.drawable.default_btn_back_style, -1, -1,R.string.oking);
		mRadio1 = (RadioButton) findViewById(R.id.boy);
		mRadio2 = (RadioButton) findViewById(R.id.girl);
		data = this.getIntent();
		defaultSex = data.getStringExtra("default");
		// The "default" extra is the sex code; any value other than "1" (boy) preselects girl.
		if ("1".equals(defaultSex)) {
			mRadio1.setChecked(true);
		} else {
			mRadio2.setChecked(true);
		}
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
	public void onRight3ButtonClick() {
		Bundle bundle = new Bundle();
		if (mRadio1.isChecked()) {
			select = "1";
		}
		// This check runs second, so if both buttons were checked select would end up "0".
		if (mRadio2.isChecked()) {
			select = "0";
		}
		bundle.putString("rs", select);
		data.putExtras(bundle);
		// 性别代码发给服务器，结果在 UserUpdateEvent 中返回给调用者
		user_updateValueBean bean = new user_updateValueBean();
		bean.field = UpdateUserFlag.SEX.getFlag();
		bean.value = select;
		bean.userId = STContext.getInst().getUser().getUserId();
		BusinessManager.getInst().sendUser_updateValue(bean);
		showRoundProcessDialog(this, false);
	}

	@Override
	public void onClick(View arg0) {
	}
}
