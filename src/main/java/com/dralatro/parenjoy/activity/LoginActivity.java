/*
 * Login screen: it takes a user name and password, sends a login request through BusinessManager
 * carrying the password's MD5, and on success stores the credentials and moves to the main screen.
 * When the stored login flag is "1", onCreate logs in at once with the saved name and hash instead
 * of waiting for input. Replies arrive as LoginEvent on the main thread and are acted on only
 * while the logining flag is set. A connectivity receiver, registered for the screen's lifetime,
 * passes network up and down changes to BusinessManager.
 */
package com.dralatro.parenjoy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.event.LoginEvent;
import com.dralatro.parenjoy.bean.proctocol.loginBean;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.service.MQTTService;
import com.dralatro.parenjoy.utils.AppContext;
import com.dralatro.parenjoy.utils.MyDatabase;
import com.dralatro.parenjoy.utils.STBusiness;

import de.greenrobot.event.EventBus;

public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener {
	private EditText et_username;
	private EditText et_password;
	private TextView tv_register;
	private TextView tv_forget;
	private ImageView tb_clear_user;
	private ImageView tb_clear_pass;
	private ImageView user_login;
	private ImageView password_login;
	private ImageView passwordType;
	private Button btn_login;
	/**
	 * Tracks whether the password field masks its text; it starts true to match the closed-eye
	 * icon set in onCreate.
	 */
	private boolean passwordHidden = true;
	private boolean logining = false; // 本界面发出的登录（注册、找回密码界面的登录由它们自己处理）
	private String encodePassword; // 本界面发出的登录所用的密码 MD5，登录成功后保存（不存明文）
	/**
	 * Codes: 0 is a general failure, 1 success, 2 a bad user name and 3 a bad password; any other
	 * code only closes the dialog. Clearing logining first means a duplicate reply is dropped.
	 */
	public void onEventMainThread(LoginEvent e) {
		if (!logining) {
			return;
		}
		logining = false;
		closeRoundProcessDialog();

		switch (e.code) {
			case 0:
				AppContext.getInst().showToast(getString(R.string.login_error));
				break;
			case 1:
				// Saves the name currently in the field with the hash used for this request.
				// During auto-login the field already holds the last saved name, so the same name
				// is stored again. Setting the flag to "1" makes the next launch log in
				// automatically.
				MyDatabase.getInst().saveSelfLogonName(et_username.getText().toString(), encodePassword);
				MyDatabase.getInst().saveLoginFlag("1");
				Intent intent = new Intent();
				// A map flag of "0" opens MainActivity; any other value opens MainGoogleActivity.
				if (TextUtils.equals(MyDatabase.getInst().getMapFlag(), "0")) {
					intent.setClass(this, MainActivity.class);
				} else {
					intent.setClass(this, MainGoogleActivity.class);
				}
				startActivity(intent);
				finish();
				// After the next screen is started, this requests the service phone number and
				// starts the MQTT service for the logged-in session.
				BusinessManager.getInst().sendServiceTel();
				Intent service = new Intent(this, MQTTService.class);
				startService(service);
				break;
			case 2:
				AppContext.getInst().showToast(getString(R.string.user_error));
				break;
			case 3:
				AppContext.getInst().showToast(getString(R.string.pass_error));
				break;
			default:
				break;
		}
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes both registrations from onCreate, so no event or broadcast reaches the finished
		// screen.
		EventBus.getDefault().unregister(this);
		unregisterReceiver(mReceiver);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        EventBus.getDefault().register(this);

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Stays registered until onDestroy, and mReceiver passes each connectivity change to
		// BusinessManager.
		registerReceiver(mReceiver, mFilter);

        //标题按钮按钮等监听
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_forget = (TextView) findViewById(R.id.tv_forget);
        tb_clear_user = (ImageView) findViewById(R.id.tb_clear_user);
        tb_clear_pass = (ImageView) findViewById(R.id.tb_clear_pass);
        user_login = (ImageView) findViewById(R.id.user_image);
        password_login = (ImageView) findViewById(R.id.password_image);
        btn_login = (Button) findViewById(R.id.btn_login);
	    passwordType = (ImageView) findViewById(R.id.tb_eye);
	    passwordType.setBackgroundResource(R.drawable.eyeclose);

        tv_register.setOnClickListener(this);
        tv_forget.setOnClickListener(this);
        tb_clear_user.setOnClickListener(this);
        tb_clear_pass.setOnClickListener(this);
        btn_login.setOnClickListener(this);
	    passwordType.setOnClickListener(this);

        //恢复上次的用户名（密码只存 MD5，不回填）
        String lname = MyDatabase.getInst().getLastLoginName();
        if (!TextUtils.isEmpty(lname)) {
            et_username.setText(lname);
        }

        et_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasfocus) {
                if (hasfocus) {
                    user_login.setImageResource(R.drawable.user);
                } else {
                    user_login.setImageResource(R.drawable.user2);
                }
            }
        });

        et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasfocus) {
                if (hasfocus) {
                    password_login.setImageResource(R.drawable.lock);
                } else {
                    password_login.setImageResource(R.drawable.lock2);
                }
            }
        });

        //判断是否直接使用本地数据登录
        String flag = MyDatabase.getInst().getLoginFlag();
        // An empty stored flag counts as "0". Only "1" triggers auto-login; any other value waits
        // for the user.
        if ("".equals(flag)) {
            flag = "0";
        }
        if (TextUtils.equals(flag, "1")) {
            // Auto-login sends the stored hash as is, without hashing it again. It sets logining
            // and encodePassword exactly as a manual login does, so the reply is handled the same
            // way.
            loginBean bean = new loginBean();
            bean.userPhone = MyDatabase.getInst().getLastLoginName();
            bean.encodePassword = MyDatabase.getInst().getLastPass();
            //发送登录消息
            BusinessManager.getInst().sendLogin(bean);
            logining = true;
            encodePassword = bean.encodePassword;
            showRoundProcessDialog(this, false);
        }

        // The watcher below is attached after the name was restored, so it does not fire for that
        // text. This check sets the initial state instead, hiding the clear icon only when the
        // field is empty.
        if (TextUtils.isEmpty(et_username.getText().toString())) {
            tb_clear_user.setVisibility(View.GONE);
        }

        et_username.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    tb_clear_user.setVisibility(View.VISIBLE);
                } else {
                    tb_clear_user.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            // Clears the password field as well as the user name.
            case R.id.tb_clear_user:
                et_username.setText("");
                et_password.setText("");
                break;
		    case R.id.tb_eye:
			    // Switches between visible-password and masked input types, keeping the eye icon
			    // in step with passwordHidden.
			    if(passwordHidden){
				    et_password.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				    passwordType.setBackgroundResource(R.drawable.eye_up);
				    passwordHidden = false;
			    } else {
				    passwordHidden = true;
				    et_password.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
				    passwordType.setBackgroundResource(R.drawable.eyeclose);
			    }
			    break;
            case R.id.tb_clear_pass:
                et_password.setText("");
                break;
            case R.id.btn_login:
                String username = et_username.getText().toString();
                String password = et_password.getText().toString();
                // Only empty fields are rejected here; whitespace-only input passes and is sent.
                if (username.equals("")) {
                    AppContext.getInst().showAlert("请输入用户名", this);
                } else if (password.equals("")) {
                    AppContext.getInst().showAlert("请输入密码", this);
                } else {
                    loginBean bean = new loginBean();
                    bean.userPhone = username;
                    // Only the hash leaves this screen. It is kept in encodePassword so the
                    // success branch of the reply handler can save it.
                    bean.encodePassword = STBusiness.getInst().Md5(password);
                    //发送登录消息
                    BusinessManager.getInst().sendLogin(bean);
                    logining = true;
                    encodePassword = bean.encodePassword;
                    showRoundProcessDialog(this, false);
                }
                break;
            case R.id.tv_register:
                intent = new Intent();
                intent.setClass(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_forget:
                intent = new Intent();
                intent.setClass(this, ForgetPassActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
	/**
	 * Checks the active network on each connectivity broadcast. An available network calls
	 * onNetworkConnect; no active network, or an unavailable one, calls onNetworkDisconnect.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				BusinessManager.getInst().onNetworkConnect();
			} else {
				BusinessManager.getInst().onNetworkDisconnect();
			}
		}
	};
}
