/*
 * Changes the logged-in user's password in two steps. onRight3ButtonClick checks the three fields
 * and sends the MD5 of the old and new passwords through BusinessManager. The UserUpdatePassEvent
 * reply then arrives in onEventMainThread on the main thread. On code "1" it stores the new
 * password's MD5 against the user's phone through MyDatabase and returns the incoming "message"
 * extra as "rs" with RESULT_OK; any other code shows the old-password error toast. The EventBus
 * register in onCreate is paired with the unregister in onDestroy, so replies reach this screen
 * only while it exists.
 */
package com.dralatro.parenjoy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.event.UserUpdatePassEvent;
import com.dralatro.parenjoy.bean.proctocol.user_updatePasswordBean;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.utils.AppContext;
import com.dralatro.parenjoy.utils.MyDatabase;
import com.dralatro.parenjoy.utils.STBusiness;
import com.dralatro.parenjoy.utils.STContext;

import de.greenrobot.event.EventBus;

/**
 * 修改密码：原密码 + 新密码，成功后保存新密码的 MD5（自动登录用），把 message 原样返回到 rs
 */
public class PasswordMessageActivity extends TitleBaseFragmentActivity {
	private EditText oldpass, firstpass, twopass;

	/**
	 * The hash saved here comes from the text of firstpass at the moment the reply arrives, not
	 * from the request bean that was sent.
	 */
	public void onEventMainThread(UserUpdatePassEvent event) {
		closeRoundProcessDialog();
		if (TextUtils.equals(event.code, "1")) {
			// Stores the MD5 of the new password, the same form that was sent as newPassword,
			// keyed by the current user's phone.
			MyDatabase.getInst().saveSelfLogonName(STContext.getInst().getUser().getUserPhone(),
					STBusiness.getInst().Md5(firstpass.getText().toString()));
			Intent in = new Intent();
			in.putExtra("rs", getIntent().getStringExtra("message"));
			setResult(RESULT_OK, in);
			finish();
		} else {
			AppContext.getInst().showToast(getString(R.string.auth_old_pass_error));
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
		setContentView(R.layout.activity_password_message);
		EventBus.getDefault().register(this);
		initActionBar(getWindow().getDecorView(), getString(R.string.auth_update_password),
				R.drawable.default_btn_back_style, -1, -1, R.string.save_password);
		oldpass = (EditText) findViewById(R.id.et_old_password);
		firstpass = (EditText) findViewById(R.id.et_new_password);
		twopass = (EditText) findViewById(R.id.et_confirm_password);
	}

	@Override
	public void onRight3ButtonClick() {
		String old = oldpass.getText().toString();
		String mess1 = firstpass.getText().toString();
		String mess2 = twopass.getText().toString();
		// 新密码的检查同 SetPasswordActivity.commit
		if (TextUtils.isEmpty(old)) {
			AppContext.getInst().showToast(getString(R.string.auth_hint_old_password));
		} else if (!TextUtils.equals(mess1, mess2)) {
			AppContext.getInst().showToast(getString(R.string.passwordonetwo));
		} else if (TextUtils.isEmpty(mess1)) {
			AppContext.getInst().showToast(getString(R.string.passwordinput));
		} else if (mess1.length() < 6 || mess1.length() > 18) {
			AppContext.getInst().showToast(getString(R.string.pass_length));
		} else {
			user_updatePasswordBean bean = new user_updatePasswordBean();
			bean.userId = STContext.getInst().getUser().getUserId();
			bean.encodePassword = STBusiness.getInst().Md5(old);
			bean.newPassword = STBusiness.getInst().Md5(mess1);
			BusinessManager.getInst().sendUserUpdatePassword(bean);
			// The dialog is closed by onEventMainThread when the reply arrives.
			showRoundProcessDialog(this, false);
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
}
