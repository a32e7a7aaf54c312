/*
 * Final step of registration or password reset: the user types a new password twice, commit
 * validates it and sends its MD5 hash, and a success reply triggers an automatic login with the
 * same phone number and hash. The type extra chooses the path: 0 registers using the code passed
 * in as phoneCode, and anything else resets the password. After a successful LoginEvent the
 * credentials are stored, the main screen opens in a fresh task, and MQTTService is started. Two
 * text watchers switch the fields and button between inactive and active styles.
 */
package com.dralatro.parenjoy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.event.ForgetEvent;
import com.dralatro.parenjoy.bean.event.LoginEvent;
import com.dralatro.parenjoy.bean.event.RegisterEvent;
import com.dralatro.parenjoy.bean.proctocol.loginBean;
import com.dralatro.parenjoy.bean.proctocol.registerBean;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.service.MQTTService;
import com.dralatro.parenjoy.utils.AppContext;
import com.dralatro.parenjoy.utils.MyDatabase;
import com.dralatro.parenjoy.utils.STBusiness;

import de.greenrobot.event.EventBus;

public class SetPasswordActivity extends TitleBaseFragmentActivity implements View.OnClickListener {

    private EditText firstpass, twopass;
    private Button comit;
    /**
     * phoneCode is read only in register mode and stays null otherwise; only the register path
     * uses it.
     */
    private String phoneCode, phoneNum;
    private int type = 0;   // 0-注册 1-忘记密码

    /**
     * On code "1" this logs in at once. The password is hashed again from firstpass at this
     * moment, not kept from commit. RegisterEvent's code is a string, while ForgetEvent's is an
     * int.
     */
    public void onEventMainThread(RegisterEvent event) {
        closeRoundProcessDialog();
        if (TextUtils.equals(event.code, "1")) {
            loginBean bean = new loginBean();
            bean.userPhone = phoneNum;
            bean.encodePassword = STBusiness.getInst().Md5(firstpass.getText().toString());
            BusinessManager.getInst().sendLogin(bean);
        }
    }

    public void onEventMainThread(ForgetEvent event) {
        closeRoundProcessDialog();
        if (event.code == 1) {
            loginBean bean = new loginBean();
            bean.userPhone = phoneNum;
            bean.encodePassword = STBusiness.getInst().Md5(firstpass.getText().toString());
            BusinessManager.getInst().sendLogin(bean);
        }
    }

    public void onEventMainThread(LoginEvent event) {
        closeRoundProcessDialog();
        if (event.code == 1) {
            // Stores phone and hash for later logins and marks the user as logged in before
            // leaving.
            MyDatabase.getInst().saveSelfLogonName(phoneNum, STBusiness.getInst().Md5(firstpass.getText().toString()));
            MyDatabase.getInst().saveLoginFlag("1");
            // 同 LoginActivity：按地图选择进入主界面；清掉栈里的登录界面，只留一个主界面
            Intent intent = new Intent();
            if (TextUtils.equals(MyDatabase.getInst().getMapFlag(), "0")) {
                intent.setClass(this, MainActivity.class);
            } else {
                intent.setClass(this, MainGoogleActivity.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            // finish() does not end this method, so the service-number request and the MQTTService
            // start still run after it.
            BusinessManager.getInst().sendServiceTel();
            startService(new Intent(this, MQTTService.class));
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
        setContentView(R.layout.set_newpassword);
        EventBus.getDefault().register(this);
        firstpass = (EditText) findViewById(R.id.first);
        twopass = (EditText) findViewById(R.id.sencend);
        comit = (Button) findViewById(R.id.conmit);
        initActionBar(getWindow().getDecorView(), getString(R.string.setpassword), R.drawable.default_btn_back_style, -1, -1);
        // Defaults to 0, so a missing extra is treated as registration.
        type = getIntent().getIntExtra("type", 0);
        if (type == 0)
            phoneCode = getIntent().getStringExtra("phoneCode");
        phoneNum = getIntent().getStringExtra("phoneNum");

        // Clearing this field restores the inactive styles. After each edit, if both fields have
        // text, the active styles are applied and the button is made clickable.
        firstpass.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    firstpass.setBackgroundResource(R.drawable.shape1);
                    twopass.setBackgroundResource(R.drawable.shape2);
                    comit.setBackgroundResource(R.drawable.shape3);
                    comit.setTextColor(getResources().getColor(R.color.ordcolor));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String twoPassText = twopass.getText().toString();
                if (s.length() > 0 && twoPassText.length() > 0) {
                    firstpass.setBackgroundResource(R.drawable.shape_new);
                    twopass.setBackgroundResource(R.drawable.shape2_new);
                    comit.setTextColor(getResources().getColor(R.color.color));
                    comit.setClickable(true);
                    comit.setBackgroundResource(R.drawable.shape3_new);
                }
            }

        });

        // Same rules as the first watcher, with the two fields' roles swapped.
        twopass.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    firstpass.setBackgroundResource(R.drawable.shape1);
                    twopass.setBackgroundResource(R.drawable.shape2);
                    comit.setBackgroundResource(R.drawable.shape3);
                    comit.setTextColor(getResources().getColor(R.color.ordcolor));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String firstPassText = firstpass.getText().toString();
                if (s.length() > 0 && firstPassText.length() > 0) {
                    firstpass.setBackgroundResource(R.drawable.shape_new);
                    twopass.setBackgroundResource(R.drawable.shape2_new);
                    comit.setBackgroundResource(R.drawable.shape3_new);
                    comit.setTextColor(getResources().getColor(R.color.color));
                    comit.setClickable(true);

                }
            }
        });

    }

    @Override
    public void onClick(View v) {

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

    /**
     * Checks run in order: mismatch first, then emptiness (reached only when both match, so both
     * are empty), then length 6 to 18. For example, "abc"/"abc" fails on length and
     * "abcdef"/"abcdeg" fails on mismatch. Only input that passes every check shows the dialog and
     * sends the MD5 hash rather than the text.
     */
    public void commit(View view) {
        String mess1 = firstpass.getText().toString();
        String mess2 = twopass.getText().toString();
        if (!TextUtils.equals(mess1, mess2)) {
            AppContext.getInst().showToast(getString(R.string.passwordonetwo));
        } else if (TextUtils.isEmpty(mess1) || TextUtils.isEmpty(mess2)) {
            AppContext.getInst().showToast(getString(R.string.passwordinput));
        } else if (mess1.length() < 6 || mess1.length() > 18) {
            AppContext.getInst().showToast(getString(R.string.pass_length));
        } else {
            showRoundProcessDialog(SetPasswordActivity.this, false);
            // type 0 registers with the phone number and code; any other value resets the password
            // for the number.
            if (type == 0) {
                registerBean bean = new registerBean();
                bean.userPhone = phoneNum;
                bean.validateCode = phoneCode;
                bean.encodePassword = STBusiness.getInst().Md5(mess1);
                BusinessManager.getInst().sendRegister(bean);
            } else {
                BusinessManager.getInst().sendForget(phoneNum, STBusiness.getInst().Md5(mess1));
            }
        }
    }
}
