/*
 * Lists the reminders of one device, lets the user delete them by swiping, and opens
 * AddRemindActivity to add one. The device's type and id come from one of two places: a DeviceBean
 * extra when sendFrom is "DeviceSettingActivity", or the "type" and "id" extras. Every request
 * built by sendRemind reuses that pair. Requests go out through BusinessManager, and replies
 * arrive as EventBus events on the main thread. After a successful delete or create, the list is
 * reloaded through sendRemind rather than edited locally.
 */
package com.dralatro.parenjoy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.adapter.RemindAdapter;
import com.dralatro.parenjoy.bean.DeviceBean;
import com.dralatro.parenjoy.bean.RemindBean;
import com.dralatro.parenjoy.bean.event.RemindCreateEvent;
import com.dralatro.parenjoy.bean.event.RemindDeleteRemindEvent;
import com.dralatro.parenjoy.bean.event.RemindListEvent;
import com.dralatro.parenjoy.bean.event.RemindUpdateIsUseEvent;
import com.dralatro.parenjoy.bean.proctocol.remindBean;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.utils.AppContext;
import com.dralatro.parenjoy.view.SwipeMenu;
import com.dralatro.parenjoy.view.SwipeMenuCreator;
import com.dralatro.parenjoy.view.SwipeMenuItem;
import com.dralatro.parenjoy.view.SwipeMenuListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 温馨提醒：设备的提醒列表（开关、试听、左滑删除），右上角添加提醒。
 * 从首页菜单进入带type、id，从设备设置进入带device。
 */
public class RemindSettingActivity extends TitleBaseFragmentActivity {
	private SwipeMenuListView lv_remind;
	private TextView tv_no_remind;
	private RemindAdapter adapter;
	/**
	 * Backing list for the rows. A swipe position indexes into it, so it must match what was last
	 * handed to the adapter.
	 */
	private List<RemindBean> data = new ArrayList<RemindBean>();
	private String type;
	private String deviceId;

	// 提醒列表
	public void onEventMainThread(RemindListEvent event) {
		closeRoundProcessDialog();
		// Cleared first, so a null list from the server leaves no rows and makes tv_no_remind
		// visible.
		data.clear();
		if (event.list != null) {
			data.addAll(event.list);
		}
		adapter.refresh(data);
		tv_no_remind.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
	}

	// 开关回调（RemindAdapter已先改了界面，失败时重新取列表）
	public void onEventMainThread(RemindUpdateIsUseEvent event) {
		closeRoundProcessDialog();
		if (!TextUtils.equals(event.code, "1")) {
			AppContext.getInst().showToast("设置失败");
			sendRemind();
		}
	}

	// 删除回调
	public void onEventMainThread(RemindDeleteRemindEvent event) {
		closeRoundProcessDialog();
		// Here code is compared as a number, while RemindUpdateIsUseEvent carries a string code
		// compared with "1".
		if (event.code == 1) {
			AppContext.getInst().showToast("删除成功");
			sendRemind();
		} else {
			AppContext.getInst().showToast("删除失败");
		}
	}

	// AddRemindActivity添加成功后刷新
	public void onEventMainThread(RemindCreateEvent event) {
		// No dialog is closed here, because this screen did not open one for the create request.
		if (event.code == 1) {
			sendRemind();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_setting);
		EventBus.getDefault().register(this);
		initActionBar(getWindow().getDecorView(), "温馨提醒", R.drawable.default_btn_back_style, -1, R.drawable.add_left);
		if (TextUtils.equals(getIntent().getStringExtra("sendFrom"), "DeviceSettingActivity")) {
			// Cast without a null check, so this branch expects the caller to have put a
			// DeviceBean under "device".
			DeviceBean device = (DeviceBean) getIntent().getSerializableExtra("device");
			type = device.type;
			deviceId = device.deviceId;
		} else {
			type = getIntent().getStringExtra("type");
			deviceId = getIntent().getStringExtra("id");
		}
		tv_no_remind = (TextView) findViewById(R.id.tv_no_remind);
		lv_remind = (SwipeMenuListView) findViewById(R.id.lv_remind);
		// Starts empty; the first RemindListEvent fills it through refresh.
		adapter = new RemindAdapter(this, new ArrayList<RemindBean>());
		lv_remind.setAdapter(adapter);
		lv_remind.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// Converts 90 dp to pixels for the screen density; at density 3.0 that is 270 px.
				deleteItem.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90,
						getResources().getDisplayMetrics()));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		});
		lv_remind.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the only item the creator adds, the delete button. position is read
				// from data, which is why data must match the adapter's rows.
				if (index == 0) {
					BusinessManager.getInst().sendRemindDeleteRemind(data.get(position).remindId);
					showRoundProcessDialog(RemindSettingActivity.this, false);
				}
			}
		});
		// The loading dialog shown next is closed by the RemindListEvent handler.
		sendRemind();
		showRoundProcessDialog(this, false);
	}

	// 取该设备的提醒列表
	private void sendRemind() {
		remindBean bean = new remindBean();
		bean.type = type;
		bean.deviceId = deviceId;
		BusinessManager.getInst().sendRemind(bean);
	}

	@Override
	public void onLeftButtonClick() {
		finish();
	}

	@Override
	public void onRight1ButtonClick() {

	}

	// 添加提醒
	@Override
	public void onRight2ButtonClick() {
		// AddRemindActivity reports success through RemindCreateEvent, which triggers the reload,
		// so no activity result is needed.
		Intent intent = new Intent(this, AddRemindActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("deviceId", deviceId);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, the reverse of the order used in onCreate.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
