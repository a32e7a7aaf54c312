/*
 * Registers a phone number in two steps: requesting a verification code for it, then submitting
 * the number with the code. Both requests go through BusinessManager, and the replies arrive as
 * ValidateCodeEvent and RegisterCodeEvent on the main thread through EventBus, registered in
 * onCreate and unregistered in onDestroy. A 120-second CountDownTimer locks the send button after
 * each request and copies the remaining time into STContext.residueTime. A screen opened again
 * before that time runs out resumes the countdown from the stored value. When the code is
 * accepted, the number and code go on to SetPasswordActivity and this screen closes.
 */
package com.dralatro.parenjoy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.event.RegisterCodeEvent;
import com.dralatro.parenjoy.bean.event.ValidateCodeEvent;
import com.dralatro.parenjoy.bean.proctocol.register_validateCodeBean;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.utils.AppContext;
import com.dralatro.parenjoy.utils.STContext;

import de.greenrobot.event.EventBus;

public class RegisterActivity extends TitleBaseFragmentActivity implements
		View.OnClickListener {

	private Button send_confirm_code;
	private Button complete;
	private EditText phone_number;
	private EditText confirm_code;
	private TextView tv_agreement;
	/**
	 * The two-minute timer started by the send button; it is reused for every send.
	 */
	private TimeCount time;
	private String phoneCode;
	private String phoneNum;

	/**
	 * Every reply clears the shared residueTime. Only code 3 relabels and re-enables the send
	 * button here; the other codes just show a toast and leave the button to the running
	 * countdown.
	 */
	public void onEventMainThread(ValidateCodeEvent event) {
		this.closeRoundProcessDialog();
		STContext.getInst().residueTime = 0;
		if (event.code == 0) {
			AppContext.getInst().showToast(getString(R.string.nophone));
		} else if (event.code == 2) {
			AppContext.getInst().showToast(getString(R.string.frequent));
		} else if (event.code == 3) {
			AppContext.getInst().showToast(getString(R.string.phone_repeat));
			send_confirm_code.setText("重新发送");
			send_confirm_code.setClickable(true);
		} else if (event.code == 1) {
			AppContext.getInst().showToast(getString(R.string.phone_ok));
		}
	}

	/**
	 * On "1" the number and code typed at submit time are forwarded to SetPasswordActivity, and
	 * this screen finishes so Back does not return to it; any other code shows an error toast and
	 * keeps the input.
	 */
	public void onEventMainThread(RegisterCodeEvent event) {
		this.closeRoundProcessDialog();
		if (TextUtils.equals(event.code, "1")) {
			Intent intent = new Intent();
			intent.setClass(this, SetPasswordActivity.class);
			intent.putExtra("phoneCode", phoneCode);
			intent.putExtra("phoneNum", phoneNum);
			startActivity(intent);
			this.finish();
		} else {
			AppContext.getInst().showToast(getString(R.string.phone_no));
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
		// Must come before setContentView, since Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		EventBus.getDefault().register(this);
		initActionBar(getWindow().getDecorView(), getString(R.string.signup),
				R.drawable.default_btn_back_style, -1, -1);

		send_confirm_code = (Button) findViewById(R.id.btn_send_confirm_code);
		complete = (Button) findViewById(R.id.btn_complete);
		phone_number = (EditText) findViewById(R.id.et_phone_number);
		confirm_code = (EditText) findViewById(R.id.et_confirm_code);
		tv_agreement = (TextView) findViewById(R.id.tv_agreement);

		// 120000 ms in total with a tick every 1000 ms, so the label counts down in whole seconds
		// from about 120.
		time = new TimeCount(120000, 1000);

		send_confirm_code.setOnClickListener(this);
		complete.setOnClickListener(this);
		tv_agreement.setOnClickListener(this);

		// Both watchers apply the same rule: the complete button looks active only while both
		// fields are non-empty, and each field switches its own border on whether it holds text.
		phone_number.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (phone_number.getText().toString().equals("")
						|| confirm_code.getText().toString().equals("")) {
					complete.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.negative_button_register));
				} else {
					complete.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.positive_button_register));
				}
				// 输入框有内容时切换边框样式
				if (phone_number.getText().toString().length() != 0) {
					phone_number.setBackgroundDrawable(getResources()
							.getDrawable(
									R.drawable.edittext_border_register1));
				} else {
					phone_number.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.edittext_border_register));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Same as the phone watcher, except that the border changed is the code field's.
		confirm_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (phone_number.getText().toString().equals("")
						|| confirm_code.getText().toString().equals("")) {
					complete.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.negative_button_register));
				} else {
					complete.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.positive_button_register));
				}
				// 输入框有内容时切换边框样式
				if (confirm_code.getText().toString().length() != 0) {
					confirm_code.setBackgroundDrawable(getResources()
							.getDrawable(
									R.drawable.edittext_border_register1));
				} else {
					confirm_code.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.edittext_border_register));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// residueTime lives in STContext and so outlasts this activity; a positive value means an
		// earlier countdown had not finished, so a timer for only the remaining milliseconds locks
		// the button again.
		if (STContext.getInst().residueTime > 0) {
			new TimeCount(STContext.getInst().residueTime, 1000).start(); // time 仍是两分钟的计时，供下次发送
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_agreement:
			Intent intent = new Intent();
			intent.setClass(this, WebViewActivity.class);
			intent.putExtra("title", getString(R.string.agreement));
			intent.putExtra("url",
					"http://www.app-vendor.example/app/useTerms/useTerms.html");
			startActivity(intent);
			break;
		case R.id.btn_send_confirm_code:
			// The button is locked and the timer started straight away, without waiting for the
			// server's reply; ValidateCodeEvent handles the outcome later.
			String userPhone = phone_number.getText().toString();
			BusinessManager.getInst().sendValidateCode(userPhone);
			send_confirm_code.setClickable(false);
			time.start();
			break;
		case R.id.btn_complete:
			phoneNum = phone_number.getText().toString();
			phoneCode = confirm_code.getText().toString();
			// The checks run in order, so when both fields are empty only the phone-number prompt
			// appears.
			if (TextUtils.isEmpty(phoneNum)) {
				AppContext.getInst().showToast("请输入电话号码");
			} else if (TextUtils.isEmpty(phoneCode)) {
				AppContext.getInst().showToast("请输入验证码");
			} else {
				// Not cancelable; RegisterCodeEvent closes it whether the code was accepted or
				// not.
				this.showRoundProcessDialog(this, false);
				register_validateCodeBean register_codebean = new register_validateCodeBean();
				register_codebean.userPhone = phoneNum;
				register_codebean.validateCode = phoneCode;
				BusinessManager.getInst().sendRegister_code(
						register_codebean);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onLeftButtonClick() {
		this.finish();
	}

	@Override
	public void onRight1ButtonClick() {
	}

	@Override
	public void onRight2ButtonClick() {
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Clearing residueTime keeps a later instance of this screen from resuming a countdown
			// that has already ended.
			send_confirm_code.setText("重新验证");
			send_confirm_code.setClickable(true);
			STContext.getInst().residueTime = 0;
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Each tick locks the button again and stores the remaining milliseconds, e.g. 45300
			// is shown as 45 seconds because integer division truncates.
			send_confirm_code.setClickable(false);
			send_confirm_code.setText("请等待" + millisUntilFinished / 1000 + "秒");
			STContext.getInst().residueTime = millisUntilFinished;
		}
	}

}
