/*
 * Two-step password recovery. The send button requests a code for the entered phone number and
 * starts a 120-second TimeCount that keeps the button disabled and shows the remaining seconds;
 * the next button submits phone and code for validation. Replies come back as EventBus events on
 * the main thread. A failed code request (any code but 1) shows a reason toast and cancels the
 * countdown so the user can retry at once. A successful validation opens SetPasswordActivity with
 * type 1 and the phone number, then finishes.
 */
package com.dralatro.parenjoy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.event.ForgetCodeEvent;
import com.dralatro.parenjoy.bean.event.ForgetValidateCodeEvent;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.utils.AppContext;

import de.greenrobot.event.EventBus;

/**
 * 忘记密码：手机号取验证码，校验通过后到 SetPasswordActivity（type 1）设置新密码
 */
public class ForgetPassActivity extends TitleBaseFragmentActivity implements View.OnClickListener {

	private Button send_confirm_code;
	private Button next;
	private EditText phone_number;
	private EditText confirm_code;
	private TimeCount time;
	/**
	 * Number captured when validation is requested; this value, not whatever the field holds
	 * later, is forwarded to SetPasswordActivity.
	 */
	private String phoneNum;

	public void onEventMainThread(ForgetCodeEvent event) {
		closeRoundProcessDialog();
		if (event.code == 1) {
			AppContext.getInst().showToast(getString(R.string.phone_ok));
		} else {
			// Code 2 gets the "frequent" message; every other code besides 1 gets the
			// auth_forget_nophone message.
			if (event.code == 2) {
				AppContext.getInst().showToast(getString(R.string.frequent));
			} else {
				AppContext.getInst().showToast(getString(R.string.auth_forget_nophone));
			}
			// 发送失败可立即重发
			time.cancel();
			send_confirm_code.setText(getString(R.string.auth_send_code));
			send_confirm_code.setClickable(true);
		}
	}

	public void onEventMainThread(ForgetValidateCodeEvent event) {
		closeRoundProcessDialog();
		if (event.code == 1) {
			Intent intent = new Intent(this, SetPasswordActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("phoneNum", phoneNum);
			startActivity(intent);
			finish();
		} else {
			AppContext.getInst().showToast(getString(R.string.phone_no));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps onTick and onFinish from touching the button after the activity is
		// destroyed.
		time.cancel();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pass);
		EventBus.getDefault().register(this);
		initActionBar(getWindow().getDecorView(), getString(R.string.auth_forget_password),
				R.drawable.default_btn_back_style, -1, -1);
		send_confirm_code = (Button) findViewById(R.id.btn_send_confirm_code);
		next = (Button) findViewById(R.id.btn_next);
		phone_number = (EditText) findViewById(R.id.et_phone_number);
		confirm_code = (EditText) findViewById(R.id.et_confirm_code);
		// 120000 ms in 1000 ms steps; each tick shows the whole seconds left, e.g. 119400 ms
		// remaining displays "请等待119秒".
		time = new TimeCount(120000, 1000);
		send_confirm_code.setOnClickListener(this);
		next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send_confirm_code:
			String userPhone = phone_number.getText().toString();
			if (TextUtils.isEmpty(userPhone)) {
				AppContext.getInst().showToast("请输入电话号码");
			} else {
				BusinessManager.getInst().sendForgetCode(userPhone);
				// Disabled right away, before the first tick, so a quick second tap cannot send
				// another request.
				send_confirm_code.setClickable(false);
				time.start();
			}
			break;
		case R.id.btn_next:
			phoneNum = phone_number.getText().toString();
			String code = confirm_code.getText().toString();
			if (TextUtils.isEmpty(phoneNum)) {
				AppContext.getInst().showToast("请输入电话号码");
			} else if (TextUtils.isEmpty(code)) {
				AppContext.getInst().showToast("请输入验证码");
			} else {
				showRoundProcessDialog(this, false);
				BusinessManager.getInst().sendForgetValidateCode(phoneNum, code);
			}
			break;
		default:
			break;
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

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			send_confirm_code.setText("重新验证");
			send_confirm_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick disables the button again, keeping it unclickable for the whole countdown.
			send_confirm_code.setClickable(false);
			send_confirm_code.setText("请等待" + millisUntilFinished / 1000 + "秒");
		}
	}
}
