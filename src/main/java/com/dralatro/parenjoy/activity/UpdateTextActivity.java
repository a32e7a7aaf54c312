/*
 * Edits one text field and saves it to the server, with the mode picked by the int extra "id": 1
 * and 4 update the user's name and email, while 6, 7 and 8 send device updates. onCreate registers
 * on EventBus, sets the title and prefills the field from the "message" extra. The right-hand save
 * button validates the input and sends a request through BusinessManager. The reply arrives as an
 * event on the main thread, which returns the typed text under "rs" with result code -1
 * (RESULT_OK) and closes the screen.
 */
package com.dralatro.parenjoy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.event.DeviceUdpateRemarkEvent;
import com.dralatro.parenjoy.bean.event.DeviceUpdateEmergencyPhoneEvent;
import com.dralatro.parenjoy.bean.event.DeviceUpdateRemarkDeviceEvent;
import com.dralatro.parenjoy.bean.event.UserUpdateEvent;
import com.dralatro.parenjoy.bean.proctocol.device_updateRemarkBean;
import com.dralatro.parenjoy.bean.proctocol.user_updateValueBean;
import com.dralatro.parenjoy.enume.UpdateUserFlag;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.utils.MyDatabase;
import com.dralatro.parenjoy.utils.STContext;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateTextActivity extends TitleBaseFragmentActivity implements View.OnClickListener

{
	private EditText edittext;
	private int id;
	private TextView user;
	private TextView phone;
	private TextView email;
	private TextView name;
	private Intent data;

	String emailRegex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
	Pattern emailPattern = Pattern.compile(emailRegex);
    /**
     * Reply to a name or email update; here the code is compared as the string "1", unlike the
     * device events, which compare an int. finish() does not return, so the local database is
     * still updated afterwards, for ids 1 and 4 only.
     */
    public void onEventMainThread(UserUpdateEvent event){
		closeRoundProcessDialog();
    	if (TextUtils.equals(event.code, "1")) {
			Intent in = new Intent();   
	        in.putExtra("rs", edittext.getText().toString());   
	        setResult(RESULT_OK, in);   
	        finish();
	        switch (id) {
	        
			case 1:
				MyDatabase.getInst().updateUser("USER_NAME", edittext.getText().toString());
				break;
			case 4:
				 MyDatabase.getInst().updateUser("EMAIL", edittext.getText().toString());
				break;
			}
		}
    }
    
    /**
     * Reply to the remark update sent in case 6.
     */
    public void onEventMainThread(DeviceUdpateRemarkEvent event){
		closeRoundProcessDialog();
		if (event.code == 1) {
			Intent in = new Intent();   
	        in.putExtra("rs", edittext.getText().toString());   
	        setResult(RESULT_OK, in);   
	        finish();
		}
    }
    
    /**
     * Reply to the device-name update sent in case 7.
     */
    public void onEventMainThread(DeviceUpdateRemarkDeviceEvent event){
		closeRoundProcessDialog();
		if (event.code == 1) {
			Intent in = new Intent();   
	        in.putExtra("rs", edittext.getText().toString());   
	        setResult(RESULT_OK, in);   
	        finish();
		}
    }
    
    /**
     * Reply to the emergency-number update sent in case 8.
     */
    public void onEventMainThread(DeviceUpdateEmergencyPhoneEvent event){
    	closeRoundProcessDialog();
    	if (event.code == 1) {
    		Intent in = new Intent();   
	        in.putExtra("rs", edittext.getText().toString());   
	        setResult(RESULT_OK, in);   
	        finish();
		}
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate so the finished screen gets no more events.
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_message);
		 EventBus.getDefault().register(this);
		edittext = (EditText) findViewById(R.id.edit_text);
		// The default 0 matches no case, so title sets no action bar and saving does nothing.
		id = this.getIntent().getIntExtra("id", 0);
		title(id);
		data = getIntent();
		edittext.setText(data.getStringExtra("message"));
		// Puts the cursor at the end; a missing "message" extra makes length() throw a
		// NullPointerException.
		edittext.setSelection((data.getStringExtra("message")).length());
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
	@Override
	public void onRight3ButtonClick() {
		String info = edittext.getText().toString();
		// Cases 1 and 4 share this bean; value carries the untrimmed text, so "  Tom " is sent
		// with its spaces.
		user_updateValueBean user_updateValueBean = new user_updateValueBean();
		user_updateValueBean.value = info;
		user_updateValueBean.userId = STContext.getInst().getUser().getUserId();
		switch (id) {
		case 1://昵称
			// Trimming is only used to reject blank input.
			if (info.trim().length() != 0) {
				user_updateValueBean.field = UpdateUserFlag.USER_NAME.getFlag();
				user_updateValueBean.userId = STContext.getInst().getUser().getUserId();
				BusinessManager.getInst().sendUser_updateValue(user_updateValueBean);
			}else{
				Toast.makeText(UpdateTextActivity.this, getString(R.string.inputname), 1000).show();
			}
			break;
		case 4://邮箱
			// matches() requires the whole text to fit the pattern, not just a part of it.
			Matcher m = emailPattern.matcher(edittext.getText().toString());
			if (m.matches()) {
				user_updateValueBean.field = UpdateUserFlag.EMAIL.getFlag();
				BusinessManager.getInst().sendUser_updateValue(user_updateValueBean);
			}else{
				Toast.makeText(UpdateTextActivity.this, getString(R.string.inputemail), 1000).show();
			}
			break;
		case 6://更改设备备注
			if (info.trim().length() != 0) {
				 device_updateRemarkBean device_updateRemarkBean = new device_updateRemarkBean();
				 device_updateRemarkBean.userId = STContext.getInst().getUser().getUserId();
				 device_updateRemarkBean.userDeviceId = this.getIntent().getStringExtra("userDeviceId");
				 device_updateRemarkBean.remark = info;
				 BusinessManager.getInst().sendDeviceUdpateRemark(device_updateRemarkBean);
				 // The progress dialog is closed by the matching event handler when the reply
				 // arrives.
				 showRoundProcessDialog(this, false);
			}else{
				Toast.makeText(UpdateTextActivity.this, getString(R.string.context_null), 1000).show();
			}
			break;
		case 7://更改设备名字
			if (info.trim().length() != 0) {
				BusinessManager.getInst().sendDeviceUpdateRemarkDevice(this.getIntent().getStringExtra("deviceId"), info);
				showRoundProcessDialog(this, false);
			}else{
				Toast.makeText(UpdateTextActivity.this, getString(R.string.context_null), 1000).show();
			}
			break;
		case 8://更改紧急号码
			if (info.trim().length() != 0) {
				BusinessManager.getInst().sendDeviceUpdateEmergencyPhone(this.getIntent().getStringExtra("deviceId"), info);
				showRoundProcessDialog(this, false);
			}else{
				Toast.makeText(UpdateTextActivity.this, getString(R.string.context_null), 1000).show();
			}
			break;
		}
	}

	/**
	 * Every mode uses the back drawable on the left and the save label on the right; only the
	 * title string differs, and mode 4 also switches the field to an email input type.
	 */
	public void title(int i) {
		switch (i) {
		case 1:
			initActionBar(getWindow().getDecorView(), getString(R.string.setname),
					R.drawable.default_btn_back_style, -1, -1,R.string.save_password);
			break;
		case 4:
			initActionBar(getWindow().getDecorView(), getString(R.string.setemail),
					R.drawable.default_btn_back_style, -1, -1,R.string.save_password);
			edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;
		case 6:
			initActionBar(getWindow().getDecorView(), getString(R.string.name),
					R.drawable.default_btn_back_style, -1, -1,R.string.save_password);
			break;
		case 7:
			initActionBar(getWindow().getDecorView(), getString(R.string.sbname),
					R.drawable.default_btn_back_style, -1, -1,R.string.save_password);
			break;
		case 8:
			initActionBar(getWindow().getDecorView(), getString(R.string.emergency_phone),
					R.drawable.default_btn_back_style, -1, -1,R.string.save_password);
			break;
		}
	}
	
}
