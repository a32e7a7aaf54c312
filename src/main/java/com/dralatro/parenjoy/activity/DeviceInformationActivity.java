/*
 * Shows device fields passed in the intent extras, then asks BusinessManager for the users bound
 * to that device and holds a non-cancelable progress dialog until
 * DeviceFindBindedUserByDeviceIdEvent arrives on the main thread. The handler copies each
 * UserBean's icon, name and phone into a QBding row and replaces the adapter's contents; a null
 * user list gives an empty list. The activity stays registered with EventBus from onCreate to
 * onDestroy.
 */
package com.dralatro.parenjoy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.adapter.QBdingAdapter;
import com.dralatro.parenjoy.bean.QBding;
import com.dralatro.parenjoy.bean.UserBean;
import com.dralatro.parenjoy.bean.event.DeviceFindBindedUserByDeviceIdEvent;
import com.dralatro.parenjoy.service.BusinessManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备信息：设备号、IMEI、SIM卡号、软件版本、在线状态，以及绑定该设备的用户
 */
public class DeviceInformationActivity extends TitleBaseFragmentActivity {

	private QBdingAdapter adapter;

	public void onEventMainThread(DeviceFindBindedUserByDeviceIdEvent event) {
		closeRoundProcessDialog();
		List<QBding> list = new ArrayList<QBding>();
		if (event.userList != null) {
			for (UserBean user : event.userList) {
				QBding bding = new QBding();
				bding.icon = user.getIcon();
				bding.userName = user.getUserName();
				bding.userPhone = user.getUserPhone();
				list.add(bding);
			}
		}
		adapter.refresh(list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_information);
		// Registration happens before the request is sent, so the reply cannot arrive while the
		// activity is unregistered.
		EventBus.getDefault().register(this);
		initActionBar(getWindow().getDecorView(), "设备信息",
				R.drawable.default_btn_back_style, -1, -1);
		// The same deviceId extra is both displayed and sent as the key of the bound-user query
		// further down.
		String deviceId = getIntent().getStringExtra("deviceId");
		((TextView) findViewById(R.id.tv_device_id)).setText(deviceId);
		((TextView) findViewById(R.id.tv_imei)).setText(getIntent().getStringExtra("imei"));
		((TextView) findViewById(R.id.tv_phone)).setText(getIntent().getStringExtra("phone"));
		((TextView) findViewById(R.id.tv_version)).setText(getIntent().getStringExtra("version"));
		// state: 0 不在线 1 在线
		((TextView) findViewById(R.id.tv_state)).setText(TextUtils.equals("1",
				getIntent().getStringExtra("state")) ? "在线" : "离线");
		// The adapter starts empty and is filled only by the event handler's refresh.
		adapter = new QBdingAdapter(this, new ArrayList<QBding>());
		((ListView) findViewById(R.id.lv_binded_user)).setAdapter(adapter);
		showRoundProcessDialog(this, false);
		BusinessManager.getInst().sendDeviceFindBindedUserByDeviceId(deviceId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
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
