/*
 * Shows and edits the settings of one tracked item: either a device (type "1") or another phone
 * user (type "2"). onCreate asks BusinessManager for the item's info, and the DeviceInfoEvent
 * reply binds the views, stores the DeviceBean and shows or hides rows by type and by the stored
 * deviceVersion. Most toggles show a progress dialog and send a request; the matching
 * onEventMainThread reply closes it, then flips the stored flag on success or puts the switch back
 * on failure. Several handlers also mirror values into MyDatabase and post DeviceListRefreshEvent
 * so the list screen reloads. Child screens report back through onActivityResult, keyed by the
 * request codes below.
 */
package com.dralatro.parenjoy.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.viewbadger.BadgeView;
import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.avatar.FileUtil;
import com.dralatro.parenjoy.avatar.SelectPicPopupWindow;
import com.dralatro.parenjoy.bean.DeviceBean;
import com.dralatro.parenjoy.bean.PositionBean;
import com.dralatro.parenjoy.bean.SetmealBean;
import com.dralatro.parenjoy.bean.UserDeviceBean;
import com.dralatro.parenjoy.bean.WheelViewItem;
import com.dralatro.parenjoy.bean.device_findBindedUserByDeviceIdBean;
import com.dralatro.parenjoy.bean.event.DeleteDeviceEvent;
import com.dralatro.parenjoy.bean.event.DeviceDeleteUserDeviceEvent;
import com.dralatro.parenjoy.bean.event.DeviceInfoEvent;
import com.dralatro.parenjoy.bean.event.DeviceListRefreshEvent;
import com.dralatro.parenjoy.bean.event.DeviceSetIsLocationEvent;
import com.dralatro.parenjoy.bean.event.DeviceSetUpLocationRateEvent;
import com.dralatro.parenjoy.bean.event.DeviceSetUpResidentLocationEvent;
import com.dralatro.parenjoy.bean.event.DeviceUpdateBatteryRemindEvent;
import com.dralatro.parenjoy.bean.event.DeviceUpdateCloseLockEvent;
import com.dralatro.parenjoy.bean.event.DeviceUpdateDeviceIconEvent;
import com.dralatro.parenjoy.bean.event.DeviceUpdateGPSStateEvent;
import com.dralatro.parenjoy.bean.event.DeviceUpdateLEDStateEvent;
import com.dralatro.parenjoy.bean.event.DeviceUpdatePanicModeEvent;
import com.dralatro.parenjoy.bean.event.DeviceUpdateShockStateEvent;
import com.dralatro.parenjoy.bean.event.DeviceUpdateVolumeEvent;
import com.dralatro.parenjoy.bean.event.DeviceUpdateWiFiStateEvent;
import com.dralatro.parenjoy.bean.event.MessageBoxEvent;
import com.dralatro.parenjoy.bean.event.PayCreateOrderEvent;
import com.dralatro.parenjoy.bean.event.SetMealEvent;
import com.dralatro.parenjoy.bean.event.UploadImgEvent;
import com.dralatro.parenjoy.bean.proctocol.device_deleteUserDeviceBean;
import com.dralatro.parenjoy.bean.proctocol.device_setUpIsLocationBean;
import com.dralatro.parenjoy.bean.proctocol.device_setUpLocationRateBean;
import com.dralatro.parenjoy.enume.UpdateUserFlag;
import com.dralatro.parenjoy.mqtt.MqttSender;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.utils.AppContext;
import com.dralatro.parenjoy.utils.DateUtil;
import com.dralatro.parenjoy.utils.MyDatabase;
import com.dralatro.parenjoy.utils.STContext;
import com.dralatro.parenjoy.wheelview.WheelView;
import com.dralatro.parenjoy.wheelview.WheelView.OnWheelViewListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Registered with EventBus in onCreate, so every onEventMainThread method here receives its reply
 * event on the main thread until onDestroy unregisters it.
 */
public class DeviceSettingActivity extends TitleBaseFragmentActivity implements
		OnClickListener {
	/* 头像名称 */
	private static final String IMAGE_FILE_NAME = "avatarImage.jpg";
	/* 请求码 */
	private static final int REQUESTCODE_PICK = 0; // 相册选图标记
	private static final int REQUESTCODE_TAKE = 1; // 相机拍照标记
	private static final int REQUESTCODE_CUTTING = 2; // 图片裁切标记
	/**
	 * Request codes 3 to 8 must stay distinct from each other and from the photo codes 0 to 2,
	 * because onActivityResult dispatches all of them in one switch.
	 */
	private static final int DEVICE_USER_NAME = 3;
	private static final int DEVICE_NAME = 4;
	private static final int EMERGENCY_PHONE = 5;
	private static final int REQUESTCODE_PAY = 6; // 支付
	private static final int DEVICE_LOCATION = 7;
	private static final int LOCATE_FEQUENCY = 8;

	private LinearLayout ll_username;
	private TextView tv_username;
	private ImageView tv_voice_right;
	private LinearLayout ll_common_location;
	private LinearLayout ll_emergency;
	private TextView tv_currentfrequency;
	private LinearLayout ll_device_information;
	private LinearLayout ll_volume;
	private Button btn_expire;
	private SelectPicPopupWindow menuWindow;
	private LinearLayout ll_locate;
	private TextView tv_locate;
	private ImageView iv_icon;
	private ToggleButton button;
	private BadgeView badge;
	private DeviceBean deviceBean;
	private TextView tv_common_location;
	private TextView tv_volume;
	private TextView tv_electricity;
	private TextView tv_emergency;
	private ImageView iv_electricity;
	private LinearLayout ll_expire;
	private ScrollView sv_content;
	/**
	 * The launching intent is kept because the DeviceInfoEvent handler later reads userDeviceId
	 * and remark from it, on every refresh.
	 */
	private Intent intent;
	/**
	 * type and id are sent again each time the device info is re-queried, after a rate change and
	 * after payment.
	 */
	private String type;
	private String id;
	private Button btn_ok;
	private AlertDialog alertDialog;
	/**
	 * Shared by the volume wheel, both renewal wheels and btn_ok, so it holds whatever the most
	 * recently opened dialog last selected.
	 */
	private WheelViewItem chosenItem = new WheelViewItem();
	private int curfrequencyindex = 3;
	private int currentfrequencyindex = 3;
	/**
	 * Locate-rate choices filled by init; each id is a rate in milliseconds and each name is its
	 * label.
	 */
	private List<WheelViewItem> whellItem = new ArrayList<WheelViewItem>();
	private List<WheelViewItem> whellItemVolume = new ArrayList<WheelViewItem>();
	private LinearLayout ll_chat;
	private LinearLayout ll_xufei;
	/**
	 * Wheel items for the renewal plans, rebuilt from each SetMealEvent; each item id is the plan
	 * id, which PayCreateOrderEvent later matches against setMealList.
	 */
	private List<WheelViewItem> whellItemXufei = new ArrayList<WheelViewItem>();
	private List<SetmealBean> setMealList = new ArrayList<SetmealBean>();
	private LinearLayout ll_remind;
	private ToggleButton csb_remind;
	private TextView tv_last_time;
	/**
	 * Label passed to LocateFrequencyActivity; it is replaced from deviceBean.locationRate and
	 * from that screen's result.
	 */
	private String frequency = "10分钟";
	/**
	 * Set to false when the main location switch is turned off; while it is false, GPS and WiFi
	 * clicks send their request without the progress dialog. The next DeviceSetIsLocationEvent
	 * resets it to true.
	 */
	private boolean location = true;
	private LinearLayout ll_remind_setting;
	private LinearLayout ll_send_emergent_remind;
	private LinearLayout ll_lighting;
	private ToggleButton csb_lighting;
	private Button btn_delect;//解绑
	/**
	 * Taken from the launching intent; phone-type records are looked up by it, and it identifies
	 * the binding to remove on unbind.
	 */
	private String userDeviceId;
	private LinearLayout ll_gps_locate;
	private LinearLayout ll_wifi_locate;
	private ToggleButton csb_gps_locate;
	private ToggleButton csb_wifi_locate;
	private ToggleButton csb_shock;
	private ToggleButton csb_batterykey;
	private CheckBox adf;
	private LinearLayout ll_shock;
	private LinearLayout ll_shizong;//设备失踪
	/**
	 * Name shown for a phone user, taken from the launching intent rather than from the bean.
	 */
	private String remark;
	private LinearLayout ll_yuanchengkongzhi;//远程控制锁
	private LinearLayout ll_batteryKey;//电池锁
	private List<device_findBindedUserByDeviceIdBean> device_findBindedUserByDeviceIdList;
	private String vision = "1";
	/**
	 * Starts as an empty bean and is replaced by the local record in the DeviceInfoEvent handler;
	 * its deviceVersion "1" hides the lighting, GPS, WiFi, lock and shock rows.
	 */
	UserDeviceBean uBean = new UserDeviceBean();
	/**
	 * On success the stored isLocation is flipped, not read from the event. For a device, turning
	 * on shows the GPS and WiFi rows unless deviceVersion is "1", and turning off hides them. For
	 * example, "0" with success becomes "1" and the rows appear for deviceVersion "2". On failure
	 * the main switch is set back to the stored value, which undoes the user's tap.
	 */
	public void onEventMainThread(DeviceSetIsLocationEvent event) {
		closeRoundProcessDialog();
		location = true;
		if (event.code == 1) {
			if (TextUtils.equals(deviceBean.type, "1")) {
				if (TextUtils.equals("0", deviceBean.isLocation)) {
					deviceBean.isLocation = "1";
					if(TextUtils.equals("1", uBean.deviceVersion)){
						ll_gps_locate.setVisibility(View.GONE);
						ll_wifi_locate.setVisibility(View.GONE);
					}else{
						ll_gps_locate.setVisibility(View.VISIBLE);
						ll_wifi_locate.setVisibility(View.VISIBLE);
					}
				} else {
					deviceBean.isLocation = "0";
					ll_gps_locate.setVisibility(View.GONE);
					ll_wifi_locate.setVisibility(View.GONE);
				}
			} else {
				deviceBean.isLocation = TextUtils.equals("0", deviceBean.isLocation) ? "1" : "0";
			}
		} else {
			if (TextUtils.equals("1", deviceBean.isLocation)) {
				button.setChecked(true);
			} else {
				button.setChecked(false);
			}
		}
	}

	public void onEventMainThread(DeviceSetUpLocationRateEvent event) {
		closeRoundProcessDialog();
		// 由 LocateFrequencyActivity 发起：标签和提示由它处理，返回时 onActivityResult 刷新
		if (event.code == 1) {
			// Only the bean is updated here; the visible label and frequency are refreshed when
			// LocateFrequencyActivity returns.
			deviceBean.locationRate = event.value;
		}
	}

	public void onEventMainThread(DeviceSetUpResidentLocationEvent event) {
		closeRoundProcessDialog();
		if (event.code == 1) {

		}

	}

	public void onEventMainThread(MessageBoxEvent event) {
		closeRoundProcessDialog();
		if (badge == null) {
			return; // 设备信息还没到：徽标在 DeviceInfoEvent 里建立并计数
		}
		// Counts stored messages for the item's phone number in the local database; zero or a
		// negative count hides the badge, and any other count is shown in the top-right corner, so
		// 3 shows "3".
		int recordnumber = MyDatabase.getInst().getMessageBox(deviceBean.phone);
		if (recordnumber <= 0) {
			badge.hide();
		} else {
			badge.setText(recordnumber + "");
			badge.setBadgeMargin(0);
			badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			badge.setTextSize(10);
			badge.show();
		}
	}

	public void onEventMainThread(DeviceDeleteUserDeviceEvent event) {
		closeRoundProcessDialog();
		if (event.code == 1) {
		// The local row is keyed by deviceId for a device (type "1") and by userId for a phone
		// user, matching how the rows were saved.
		MyDatabase.getInst().deleteDevice(deviceBean.type,TextUtils.equals("1", deviceBean.type)? deviceBean.deviceId:deviceBean.userId);
		EventBus.getDefault().post(new DeviceListRefreshEvent());
		if(TextUtils.equals("2", deviceBean.type)){
			// For a phone user, the peer is told over the MqttSender channel. The message is
			// "$C11", then both phone numbers left-padded with '0' to 20 characters, then "1". For
			// example, a 13-character number gets 7 leading zeros, so the whole message is 4 + 20
			// + 20 + 1 = 45 bytes. The fixed width keeps field positions stable for whatever
			// parses the message.
			String phone = StringUtils.leftPad(STContext.getInst().getUser().getUserPhone(), 20, "0");
			String toPhone = StringUtils.leftPad(deviceBean.phone, 20, "0");
			String data = "$C11" + phone + toPhone + "1";
			MqttSender.getInst().start(data.getBytes());
			// The local message threads with that user are removed as well, so the chat list drops
			// them.
			MyDatabase.getInst().deleteMessageMainAboutUser(deviceBean.userId);
		}
		// The screen closes only on success; on failure the dialog closes and the screen stays
		// open.
		finish();
		
		} else {
			
		}

	}

	public void onEventMainThread(UploadImgEvent event) {
		closeRoundProcessDialog();
		if (event.code == 1) {
			// The returned URL is sent as the new icon and kept in the bean; the
			// DeviceUpdateDeviceIconEvent handler reads it from there to save and display it.
			BusinessManager.getInst().sendDeviceUpdateDeviceIcon(
					deviceBean.deviceId, event.url);
			deviceBean.icon = event.url;
		}

	}

	public void onEventMainThread(DeviceUpdateDeviceIconEvent event) {
		closeRoundProcessDialog();
		if (event.code == 1) {
			// The row key follows the item type: DEVICE_ID for devices, USER_ID for phone users.
			if (TextUtils.equals(deviceBean.type, "1")) {
				MyDatabase.getInst().updateDevice("DEVICE_ICON", "DEVICE_ID",
						deviceBean.icon, deviceBean.deviceId, deviceBean.type);
			} else {
				MyDatabase.getInst().updateDevice("DEVICE_ICON", "USER_ID",
						deviceBean.icon, deviceBean.userId, deviceBean.type);

			}
			EventBus.getDefault().post(new DeviceListRefreshEvent());
			ImageLoader.getInstance().displayImage(
					deviceBean.icon, iv_icon,
					AppContext.getInst().optionsRound);
		} else {
			AppContext.getInst().showToast(R.string.change_failed);
		}

	}

	/**
	 * The label comes from the shared chosenItem. The local VOLUME row
	 * is rewritten even on failure, with the unchanged old value.
	 */
	public void onEventMainThread(DeviceUpdateVolumeEvent event) {
		closeRoundProcessDialog();
		if (event.code == 1) {
			tv_volume.setText(chosenItem.name);
			// Stored so the next opening of the volume wheel preselects this value by matching
			// item ids.
			deviceBean.volume = event.value;
		} else {
			AppContext.getInst().showToast(R.string.change_failed);
		}
		MyDatabase.getInst().updateDevice("VOLUME", "DEVICE_ID",
				deviceBean.volume, deviceBean.deviceId, "1");
	}

	public void onEventMainThread(SetMealEvent event) {
		closeRoundProcessDialog();
		setMealList.clear();
		setMealList.addAll(event.setMealList);
		whellItemXufei.clear();
		for (SetmealBean bean : event.setMealList) {
			WheelViewItem item = new WheelViewItem();
			item.id = bean.id;
			// The label joins duration and price with "年" and "元"; a plan with duration 1 and
			// price 100 reads "1年100元".
			item.name = bean.duration + "年" + bean.price + "元";
			whellItemXufei.add(item);
		}
	}

	public void onEventMainThread(PayCreateOrderEvent event) {
		closeRoundProcessDialog();
		// Opens the payment screen for the plan whose id matches the order reply, with order
		// number, price and duration; if no plan matches, nothing opens. Its result re-queries the
		// device info so a new validity period shows.
		for (SetmealBean bean : setMealList) {
			if (TextUtils.equals(event.id, bean.id)) {
				Intent intent = new Intent();
				intent.setClass(DeviceSettingActivity.this, PayforActivity.class);
				intent.putExtra("outTradeNo", event.orderNum);
				intent.putExtra("money", bean.price);
				intent.putExtra("year", bean.duration);
				startActivityForResult(intent, REQUESTCODE_PAY);
			}
		}

	}

	public void onEventMainThread(DeleteDeviceEvent event) {
		// Deleting the device ends this screen whatever the result.
		closeRoundProcessDialog();
		finish();

	}

	/**
	 * On success, the stored flag is flipped to mirror the switch. On failure, the switch is put
	 * back: a stored "1" means it belongs checked again, so the failed toggle is undone.
	 */
	public void onEventMainThread(DeviceUpdateBatteryRemindEvent event) {
		closeRoundProcessDialog();
		if (event.code == 1) {
			if(TextUtils.equals("1", deviceBean.batteryRemind)){
				deviceBean.batteryRemind = "0";
			}else{
				deviceBean.batteryRemind = "1";
			}
		} else {
			if(TextUtils.equals("1", deviceBean.batteryRemind)){
				csb_remind.setChecked(true);
			}else{
				csb_remind.setChecked(false);
			}
		}

	}

	public void onEventMainThread(DeviceUpdateLEDStateEvent event) {
		closeRoundProcessDialog();
		// Here the code is compared as a string. A stored ledState of "1" is shown as an unchecked
		// switch, so success flips the stored value. On failure the switch is set back to match
		// the stored state: with ledState "1", a tap that checked the switch is undone to
		// unchecked.
		if (TextUtils.equals("1", event.code)) {
			if (TextUtils.equals("1", deviceBean.ledState)) {
				deviceBean.ledState = "0";
			} else {
				deviceBean.ledState = "1";
			}
		} else {
			if (TextUtils.equals("1", deviceBean.ledState)) {
				csb_lighting.setChecked(false);
			} else {
				csb_lighting.setChecked(true);
			}
		}
	}
	/**
	 * 电池锁
	 * @param event
	 */
	public void onEventMainThread(DeviceUpdateCloseLockEvent event) {
		closeRoundProcessDialog();
		// event.code is switched on as a String, so it must not be null. "0" and "1" act on the
		// switch; "2" and "3" only show a toast and leave the switch as the user left it.
		switch (event.code) {
		case "0":
			AppContext.getInst().showToast("失败");
			if (deviceBean.closeLock.equals("0")) {
				csb_batterykey.setChecked(true);
			} else {
				csb_batterykey.setChecked(false);
			}
			break;
		case "1":
			AppContext.getInst().showToast("成功");
			// A stored closeLock of "0" pairs with a checked switch, so on success the stored
			// value flips and the switch is set to the new pairing; "0" becomes "1" and the switch
			// unchecked.
			if (deviceBean.closeLock.equals("0")) {
				deviceBean.closeLock="1";
				csb_batterykey.setChecked(false);
			} else {
				deviceBean.closeLock="0";
				csb_batterykey.setChecked(true);
			}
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

	public void onEventMainThread(DeviceUpdateShockStateEvent event) {
		closeRoundProcessDialog();
		// Same inverted pairing as the LED: stored "1" means unchecked. Success flips the stored
		// value, and failure restores the switch.
		if (TextUtils.equals("1", event.code)) {
			if (TextUtils.equals("1", deviceBean.shockState)) {
				deviceBean.shockState = "0";
			} else {
				deviceBean.shockState = "1";
			}
		} else {
			if (TextUtils.equals("1", deviceBean.shockState)) {
				csb_shock.setChecked(false);
			} else {
				csb_shock.setChecked(true);
			}
		}
		// The row is written after either outcome, so the local SHOCK_STATE always matches the
		// bean.
		MyDatabase.getInst().updateDevice("SHOCK_STATE", "DEVICE_ID",
				deviceBean.shockState, deviceBean.deviceId, "1");
	}

	public void onEventMainThread(DeviceUpdatePanicModeEvent event) {
		closeRoundProcessDialog();

	}

	public void onEventMainThread(DeviceUpdateGPSStateEvent event) {
		closeRoundProcessDialog();
		// Stored gpsState "1" pairs with an unchecked switch; success flips it and failure
		// restores the switch. The row is then written either way.
		if (TextUtils.equals("1", event.code)) {
			if (TextUtils.equals("1", deviceBean.gpsState)) {
				deviceBean.gpsState = "0";
			} else {
				deviceBean.gpsState = "1";
			}
		} else {
			if (TextUtils.equals("1", deviceBean.gpsState)) {
				csb_gps_locate.setChecked(false);
			} else {
				csb_gps_locate.setChecked(true);
			}
		}
		MyDatabase.getInst().updateDevice("GPS_STATE", "DEVICE_ID",
				deviceBean.gpsState, deviceBean.deviceId, "1");
	}

	public void onEventMainThread(DeviceUpdateWiFiStateEvent event) {
		closeRoundProcessDialog();
		// Same as GPS: stored "1" pairs with an unchecked switch, and the WIFI_STATE row is
		// rewritten after either outcome.
		if (TextUtils.equals("1", event.code)) {
			if (TextUtils.equals("1", deviceBean.wifiState)) {
				deviceBean.wifiState = "0";
			} else {
				deviceBean.wifiState = "1";
			}
		} else {
			if (TextUtils.equals("1", deviceBean.wifiState)) {
				csb_wifi_locate.setChecked(false);
			} else {
				csb_wifi_locate.setChecked(true);
			}
		}
		MyDatabase.getInst().updateDevice("WIFI_STATE", "DEVICE_ID",
				deviceBean.wifiState, deviceBean.deviceId, "1");
	}

	/**
	 * Runs on every device info reply: the first load, after a rate change and after payment. So
	 * it re-binds views and replaces listeners each time, then stores the bean, mirrors values
	 * into the database, rebuilds the wheel lists and lays out the rows by type.
	 */
	public void onEventMainThread(final DeviceInfoEvent event) {
		closeRoundProcessDialog();
		// Views are bound only here, so row clicks and switch listeners take effect after the
		// first device info reply arrives.
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_currentfrequency = (TextView) findViewById(R.id.tv_current_frequency);
		ll_battery = (LinearLayout) findViewById(R.id.ll_battery);
		ll_visible = (LinearLayout) findViewById(R.id.ll_visible);
		ll_locate = (LinearLayout) findViewById(R.id.ll_locate);
		tv_locate = (TextView) findViewById(R.id.tv_locate);
		tv_voice_right = (ImageView) findViewById(R.id.tv_voice_right);
		ll_device_information = (LinearLayout) findViewById(R.id.ll_device_information);
		ll_username = (LinearLayout) findViewById(R.id.ll_username);
		ll_volume = (LinearLayout) findViewById(R.id.ll_volume);
		ll_locate_frequency = (LinearLayout) findViewById(R.id.ll_locate_frequency);
		ll_common_location = (LinearLayout) findViewById(R.id.ll_common_location);
		ll_chat = (LinearLayout) findViewById(R.id.ll_voice_chat);
		ll_emergency = (LinearLayout) findViewById(R.id.ll_emergency);
		ll_remind_setting = (LinearLayout) findViewById(R.id.ll_remind_setting);
		ll_send_emergent_remind = (LinearLayout) findViewById(R.id.ll_send_emergent_remind);
		ll_icon = (LinearLayout) findViewById(R.id.ll_icon);
		ll_xufei = (LinearLayout) findViewById(R.id.ll_xufei);
		ll_gps_locate = (LinearLayout) findViewById(R.id.ll_gps_locate);
		ll_wifi_locate = (LinearLayout) findViewById(R.id.ll_wifi_locate);
		ll_lighting= (LinearLayout) findViewById(R.id.ll_lighting);
		ll_shock= (LinearLayout) findViewById(R.id.ll_shock);
		ll_batteryKey = (LinearLayout) findViewById(R.id.ll_batteryKey);
		ll_yuanchengkongzhi = (LinearLayout) findViewById(R.id.ll_yuanchengkongzhi);
		ll_expire = (LinearLayout) findViewById(R.id.ll_expire);
		sv_content = (ScrollView) findViewById(R.id.sv_content);
		btn_expire = (Button) findViewById(R.id.btn_expire);
		btn_ok = (Button) findViewById(R.id.wheel_view_wv);
		btn_delect = (Button) findViewById(R.id.btn_delect);
		iv_electricity = (ImageView) findViewById(R.id.iv_electricity);
		tv_electricity = (TextView) findViewById(R.id.tv_electricity);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		button = (ToggleButton) findViewById(R.id.CheckSwithcButton);
		tv_common_location = (TextView) findViewById(R.id.tv_common_location);
		tv_volume = (TextView) findViewById(R.id.tv_volume);
		tv_emergency = (TextView) findViewById(R.id.tv_emergency);
		tv_last_time = (TextView) findViewById(R.id.tv_last_time);

		ll_remind = (LinearLayout) findViewById(R.id.ll_remind);
		csb_remind = (ToggleButton) findViewById(R.id.csb_remind);
		csb_lighting = (ToggleButton) findViewById(R.id.csb_lighting);
		csb_gps_locate = (ToggleButton) findViewById(R.id.csb_gps_locate);
		csb_wifi_locate = (ToggleButton) findViewById(R.id.csb_wifi_locate);
		csb_shock = (ToggleButton) findViewById(R.id.csb_shock);
		csb_batterykey = (ToggleButton) findViewById(R.id.csb_batterykey);
		
		ll_emergency.setOnClickListener(this);
		ll_remind_setting.setOnClickListener(this);
		ll_send_emergent_remind.setOnClickListener(this);
		ll_chat.setOnClickListener(this);
		btn_delect.setOnClickListener(this);
		ll_username.setOnClickListener(this);
		ll_icon.setOnClickListener(this);
		ll_locate_frequency.setOnClickListener(this);
		ll_common_location.setOnClickListener(this);
		ll_device_information.setOnClickListener(this);
		ll_volume.setOnClickListener(this);
		ll_xufei.setOnClickListener(this);
		ll_remind.setOnClickListener(this);
		btn_expire.setOnClickListener(this);
		ll_yuanchengkongzhi.setOnClickListener(this);
		
		// The whole bean is replaced, so local flag changes made since the last refresh give way
		// to the server's values.
		deviceBean = event.bean;
		// Volume, WiFi, GPS and shock values from the server are mirrored into the local device
		// row.
		MyDatabase.getInst().updateDevice("VOLUME", "DEVICE_ID",
				deviceBean.volume, deviceBean.deviceId, "1");
		MyDatabase.getInst().updateDevice("WIFI_STATE", "DEVICE_ID",
				deviceBean.wifiState, deviceBean.deviceId, "1");
		MyDatabase.getInst().updateDevice("GPS_STATE", "DEVICE_ID",
				deviceBean.gpsState, deviceBean.deviceId, "1");
		MyDatabase.getInst().updateDevice("SHOCK_STATE", "DEVICE_ID",
				deviceBean.shockState, deviceBean.deviceId, "1");
		// init must run before the wheels are opened; it also clears the lists, so repeated
		// refreshes do not duplicate their items.
		init();
		userDeviceId = intent.getStringExtra("userDeviceId");
		// Device records are looked up by deviceId and phone-user records by userDeviceId;
		// deviceBean.type must not be null here.
		if(deviceBean.type.equals("1")){
			uBean = MyDatabase.getInst().getDeviceBeans(deviceBean.type, deviceBean.deviceId);
		}else{
			uBean = MyDatabase.getInst().getDeviceBeans(deviceBean.type, userDeviceId);
		}
		remark =intent.getStringExtra("remark");
		if (TextUtils.equals(deviceBean.type, "1")) {
			ll_locate.setVisibility(View.GONE);
			initActionBar(getWindow().getDecorView(), "设备设置",
					R.drawable.default_btn_back_style, -1, -1);
			// validityPeriod is turned into milliseconds; if it is earlier than now, only the
			// expiry panel with its renewal button is shown and the settings are hidden.
			if (DateUtil.getStringTOlong(deviceBean.validityPeriod) < System
					.currentTimeMillis()) {
				ll_expire.setVisibility(View.VISIBLE);
				sv_content.setVisibility(View.GONE);
			} else {
				ll_expire.setVisibility(View.GONE);
				sv_content.setVisibility(View.VISIBLE);
			}
		} else {
			initActionBar(getWindow().getDecorView(), "手机设置",
					R.drawable.default_btn_back_style, -1, -1);
		}
		// Gets the last stored battery reading and its send time, keyed by userId for a phone user
		// and by deviceId otherwise.
		PositionBean bean = MyDatabase.getInst().getBatteryLastTime(
				deviceBean.type,
				TextUtils.equals(deviceBean.type, "2") ? deviceBean.userId
						: deviceBean.deviceId);
		// The battery stays 0 when none is stored. The parsed double is truncated by the cast, so
		// "87.9" becomes 87.
		int battery = 0;
		if (!TextUtils.isEmpty(bean.battery)) {
			battery = (int) Double.parseDouble(bean.battery);
		}
		if (!TextUtils.isEmpty(bean.sendTime)) {
			tv_last_time.setText(getString(R.string.last_update)
					+ DateUtil.getminusTime3(bean.sendTime, 0));

		}

		tv_electricity.setText(battery + "%");
		// Bands: above 80 gives battery6, 61–80 battery5, 41–60 battery4, 21–40 battery3, 11–20
		// battery2 and 0–10 battery1; a negative value leaves the icon unchanged. For example, 45
		// shows battery4.
		if (battery > 80) {
			iv_electricity.setBackgroundResource(R.drawable.battery6);
		} else if (battery <= 80 && battery > 60) {
			iv_electricity.setBackgroundResource(R.drawable.battery5);
		} else if (battery <= 60 && battery > 40) {
			iv_electricity.setBackgroundResource(R.drawable.battery4);
		} else if (battery <= 40 && battery > 20) {
			iv_electricity.setBackgroundResource(R.drawable.battery3);
		} else if (battery <= 20 && battery > 10) {
			iv_electricity.setBackgroundResource(R.drawable.battery2);
		} else if (battery <= 10 && battery >= 0) {
			iv_electricity.setBackgroundResource(R.drawable.battery1);
		}
		tv_emergency.setText(deviceBean.emergencyPhone);
		// A phone user keeps only the chat row and the location switch; all device-only rows are
		// hidden.
		if (deviceBean.type.equals("2")) {
			tv_username.setText(remark);
			tv_locate.setText("定位他的位置");
			ll_device_information.setVisibility(View.GONE);
			ll_emergency.setVisibility(View.GONE);
			ll_remind_setting.setVisibility(View.GONE);
			ll_send_emergent_remind.setVisibility(View.GONE);
			ll_volume.setVisibility(View.GONE);
			ll_remind.setVisibility(View.GONE);
			ll_xufei.setVisibility(View.GONE);
			ll_locate_frequency.setVisibility(View.GONE);
			ll_lighting.setVisibility(View.GONE);
			ll_gps_locate.setVisibility(View.GONE);
			ll_wifi_locate.setVisibility(View.GONE);
			ll_shock.setVisibility(View.GONE);
			ll_chat.setVisibility(View.VISIBLE);
			ll_yuanchengkongzhi.setVisibility(View.GONE);
			ll_batteryKey.setVisibility(View.GONE);
			if (TextUtils.equals("1", deviceBean.isLocation)) {
				button.setChecked(true);
			} else {
				button.setChecked(false);
			}
		} else {
			// deviceVersion "1" hides the lighting, GPS, WiFi, remote-control, battery-lock and
			// shock rows; "2" keeps them all.
			if(TextUtils.equals("1", uBean.deviceVersion)){
				ll_lighting.setVisibility(View.GONE);
				ll_gps_locate.setVisibility(View.GONE);
				ll_wifi_locate.setVisibility(View.GONE);
				ll_yuanchengkongzhi.setVisibility(View.GONE);
				ll_batteryKey.setVisibility(View.GONE);
				ll_shock.setVisibility(View.GONE);
			}else if(TextUtils.equals("2", uBean.deviceVersion)){
				
			}
			tv_username.setText(deviceBean.remark);
			// The server's remark is written to the local row so the list screen shows the same
			// name.
			MyDatabase.getInst().updateDevice("REMARK", "DEVICE_ID",
					deviceBean.remark, deviceBean.deviceId, "1");
			if (TextUtils.equals("1", deviceBean.isLocation)) {
				button.setChecked(true);
				if(TextUtils.equals("1", uBean.deviceVersion)){
					ll_gps_locate.setVisibility(View.GONE);
					ll_wifi_locate.setVisibility(View.GONE);
				}else{
					ll_gps_locate.setVisibility(View.VISIBLE);
					ll_wifi_locate.setVisibility(View.VISIBLE);
				}
			} else {
				button.setChecked(false);
				ll_gps_locate.setVisibility(View.GONE);
				ll_wifi_locate.setVisibility(View.GONE);
			}
			
			// For closeLock, ledState, gpsState, wifiState and shockState a stored "1" shows the
			// switch unchecked; only batteryRemind maps "1" to checked. The reply handlers above
			// rely on the same pairing.
			if(TextUtils.equals("1", deviceBean.closeLock)){//电池锁
				csb_batterykey.setChecked(false);
			}else{
				csb_batterykey.setChecked(true);
			}
			if (TextUtils.equals("1", deviceBean.batteryRemind)) {//电量提醒
				csb_remind.setChecked(true);
			} else {
				csb_remind.setChecked(false);
			}
			if (TextUtils.equals("1", deviceBean.ledState)) {//夜视灯
				csb_lighting.setChecked(false);
			} else {
				csb_lighting.setChecked(true);
			}
			if (TextUtils.equals("1", deviceBean.gpsState)) {//GPS
				csb_gps_locate.setChecked(false);
			} else {
				csb_gps_locate.setChecked(true);
			}
			if (TextUtils.equals("1", deviceBean.wifiState)) {//wifi定位
				csb_wifi_locate.setChecked(false);
			} else {
				csb_wifi_locate.setChecked(true);
			}
			if (TextUtils.equals("1", deviceBean.shockState)) {//震动
				csb_shock.setChecked(false);
			} else {
				csb_shock.setChecked(true);
			}

			// An empty radius leaves the layout's default text; "0" shows the close label, and any
			// other value is shown as metres.
			if (!TextUtils.isEmpty(deviceBean.residentRadius)) {//活动半径
				if (TextUtils.equals("0", deviceBean.residentRadius)) {
					tv_common_location.setText(getString(R.string.close));
				} else {
					tv_common_location.setText(deviceBean.residentRadius + getString(R.string.m_num));
				}
			}
			// "00" is the id init gives the mute item, so it shows the mute label instead of the
			// number.
			if (TextUtils.equals("00", deviceBean.volume)) {//音量
				tv_volume.setText(getString(R.string.mute));
			} else {
				tv_volume.setText(deviceBean.volume);
			}
			// locationRate is in milliseconds and is shown in minutes; Integer.parseInt requires a
			// numeric value. 120000 shows 2 minutes with the power note; 3600000 gives "60" plus
			// the minute string, which is shown as "1小时" when that equals "60分钟"; 600000 shows 10
			// minutes.
			if (!TextUtils.isEmpty(deviceBean.locationRate)) {//当前频率
				if (TextUtils.equals(deviceBean.locationRate, "120000")) {
					tv_currentfrequency
							.setText(Integer.parseInt(deviceBean.locationRate)
									/ 1000
									/ 60
									+ getString(R.string.minute)
									+ "("
									+ getString(R.string.power_consumption)
									+ ")");
				} else if ((Integer.parseInt(deviceBean.locationRate) / 1000
						/ 60 + getString(R.string.minute)).equals("60分钟")) {
					tv_currentfrequency.setText("1小时");
				} else {
					tv_currentfrequency
							.setText(Integer.parseInt(deviceBean.locationRate)
									/ 1000 / 60 + getString(R.string.minute));
				}
				// frequency gets the plain minute label without the power note, because
				// LocateFrequencyActivity receives it.
				frequency = Integer.parseInt(deviceBean.locationRate) / 1000
						/ 60 + getString(R.string.minute);
			}

		}
		// Sends the switch's new state. Turning it off also unchecks the GPS and WiFi switches
		// locally and clears location. Devices are addressed by deviceId and phone users by
		// userId.
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showRoundProcessDialog(DeviceSettingActivity.this, false);
				device_setUpIsLocationBean bean = new device_setUpIsLocationBean();
				bean.type = deviceBean.type;
				if (button.isChecked()) {
					bean.isLocation = "1";
				} else {
					bean.isLocation = "0";
					location = false;
					csb_gps_locate.setChecked(false);
					csb_wifi_locate.setChecked(false);
				}
				if (TextUtils.equals("1", deviceBean.type)) {
					bean.deviceId = deviceBean.deviceId;
				} else {
					bean.userId = deviceBean.userId;
				}
				BusinessManager.getInst().sendDeviceSetUpIsLocation(bean);

			}
		});
		csb_remind.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showRoundProcessDialog(DeviceSettingActivity.this, false);
				// Battery remind maps directly: checked sends "1".
				if (csb_remind.isChecked()) {
					BusinessManager.getInst().sendDeviceUpdateBatteryRemind(
							deviceBean.deviceId, "1");
				} else {
					BusinessManager.getInst().sendDeviceUpdateBatteryRemind(
							deviceBean.deviceId, "0");
				}
			}
		});
		csb_lighting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showRoundProcessDialog(DeviceSettingActivity.this, false);
				// Checked sends "0", the reverse of the stored pairing, so the value sent matches
				// what the switch will show after the reply.
				if (csb_lighting.isChecked()) {
					BusinessManager.getInst().sendDeviceUpdateLEDState(
							deviceBean.deviceId, "0");
				} else {
					BusinessManager.getInst().sendDeviceUpdateLEDState(
							deviceBean.deviceId, "1");
				}
			}
		});
		/**
		 * 电池锁点击
		 */
		csb_batterykey.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showRoundProcessDialog(DeviceSettingActivity.this, false);
				// Same inverted pairing as the display: a checked switch sends "0".
				if(csb_batterykey.isChecked()){
					BusinessManager.getInst().senddevice_updateCloseLock(deviceBean.deviceId, "0");
				}else{
					BusinessManager.getInst().senddevice_updateCloseLock(deviceBean.deviceId, "1");
				}
				
			}
		});
		csb_gps_locate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The progress dialog appears only while location is true; after the main switch
				// is turned off the request is still sent, but without it.
				if (location) {
					showRoundProcessDialog(DeviceSettingActivity.this, false);
				}
				// Checked sends "0", following the inverted GPS pairing.
				if (csb_gps_locate.isChecked()) {
					BusinessManager.getInst().sendDeviceUpdateGPSState(
							deviceBean.deviceId, "0");
				} else {
					BusinessManager.getInst().sendDeviceUpdateGPSState(
							deviceBean.deviceId, "1");
				}
			}
		});
		csb_wifi_locate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (location) {
					showRoundProcessDialog(DeviceSettingActivity.this, false);
				}

				// Checked sends "0", following the inverted WiFi pairing.
				if (csb_wifi_locate.isChecked()) {
					BusinessManager.getInst().sendDeviceUpdateWiFiState(
							deviceBean.deviceId, "0");
				} else {
					BusinessManager.getInst().sendDeviceUpdateWiFiState(
							deviceBean.deviceId, "1");
				}
			}
		});
		csb_shock.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showRoundProcessDialog(DeviceSettingActivity.this, false);
				// Checked sends "0", following the inverted shock pairing.
				if (csb_shock.isChecked()) {
					BusinessManager.getInst().sendDeviceUpdateShockState(
							deviceBean.deviceId, "0");
				} else {
					BusinessManager.getInst().sendDeviceUpdateShockState(
							deviceBean.deviceId, "1");
				}
			}
		});
		
		
		if (badge == null) { // 每次刷新都会再包一层，只建一次
			badge = new BadgeView(this, tv_voice_right);
		}
		// With no phone number there is nothing to count, so the badge is hidden; otherwise the
		// count follows the same rules as the MessageBoxEvent handler.
		if (TextUtils.isEmpty(deviceBean.phone)) {
			badge.hide();
		} else {
			int recordnumber = MyDatabase.getInst().getMessageBox(
					deviceBean.phone);
			if (recordnumber <= 0) {
				badge.hide();
			} else {
				badge.setText(recordnumber + "");
				badge.setBadgeMargin(0);
				badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
				badge.setTextSize(10);
				badge.show();
			}

		}
		
		ImageLoader.getInstance().displayImage(deviceBean.icon, iv_icon,
				AppContext.getInst().optionsRound);
		// Renewal plans are requested on each refresh; SetMealEvent fills the wheel items that the
		// renewal dialogs need.
		BusinessManager.getInst().sendmeal();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so no reply events reach this screen after it
		// is gone.
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_setting);
		// Registration comes before the query below, so the DeviceInfoEvent reply cannot arrive
		// unheard.
		EventBus.getDefault().register(this);
		intent = getIntent();
		type = intent.getStringExtra("type");
		id = intent.getStringExtra("id");
		// The dialog stays up until the DeviceInfoEvent handler closes it.
		showRoundProcessDialog(DeviceSettingActivity.this, false);
		// id is passed for both of the last two parameters.
		BusinessManager.getInst().sendDeviceQueryDeviceInfo(type, id, id);

	}

	private LinearLayout ll_icon;

	@Override
	public void onClick(View v) {
		// Handles the rows bound in the DeviceInfoEvent handler plus btn_ok; every branch reads
		// deviceBean, which is set by then.
		switch (v.getId()) {
		case R.id.ll_icon:
			// Only devices get a photo picker; the popup opens at the bottom of the
			// device_activity root view.
			if (deviceBean.type.equals("1")) {
				menuWindow = new SelectPicPopupWindow(
						DeviceSettingActivity.this, itemsOnClick);
				menuWindow.showAtLocation(
						(View) findViewById(R.id.device_activity), Gravity.BOTTOM
								| Gravity.CENTER_HORIZONTAL, 0, 0);
			}

			break;
		case R.id.ll_username:
			// A phone user's remark is edited by userDeviceId and a device's name by deviceId; the
			// new text comes back as "rs" in onActivityResult.
			if (deviceBean.type.equals("2")) {
				Intent intent = new Intent();
				intent.setClass(DeviceSettingActivity.this,
						UpdateTextActivity.class);
				intent.putExtra("id", UpdateUserFlag.DEVICE_USER_NAME.getFlag());
				intent.putExtra("type", 2);
				intent.putExtra("userDeviceId", userDeviceId);
				intent.putExtra("message", remark);
				startActivityForResult(intent, DEVICE_USER_NAME);
			} else {
				Intent intent = new Intent();
				intent.setClass(DeviceSettingActivity.this,
						UpdateTextActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("id", UpdateUserFlag.DEVICE_NAME.getFlag());
				intent.putExtra("deviceId", deviceBean.deviceId);
				intent.putExtra("message", deviceBean.remark);
				startActivityForResult(intent, DEVICE_NAME);
			}
			break;
		case R.id.ll_locate_frequency:
			Intent intent = new Intent(DeviceSettingActivity.this,
					LocateFrequencyActivity.class);
			intent.putExtra("frequency", frequency);
			intent.putExtra("device_id", deviceBean.deviceId);
			intent.putExtra("type", deviceBean.type);
			startActivityForResult(intent, LOCATE_FEQUENCY);
			break;
		case R.id.ll_common_location:
			Intent locationIntent = new Intent();
			locationIntent.putExtra("device", deviceBean);
			locationIntent.putExtra("sendFrom", "SettingActivity");
			// A map flag of "0" picks CommonLocationActivity, anything else the Google variant;
			// both return a radius and coordinates.
			if(MyDatabase.getInst().getMapFlag().equals("0")){
				locationIntent.setClass(DeviceSettingActivity.this, CommonLocationActivity.class);
			}else{
				locationIntent.setClass(DeviceSettingActivity.this, CommonLocationGoogleActivity.class);
			}
			
			startActivityForResult(locationIntent, DEVICE_LOCATION);
			break;
		case R.id.ll_voice_chat:
			Intent chatIntent = new Intent();
			chatIntent.putExtra("icon", deviceBean.icon);
			chatIntent.putExtra("userPhone", deviceBean.phone);
			chatIntent.putExtra("type", deviceBean.type);
			chatIntent.putExtra("imei", deviceBean.imei);
			chatIntent.putExtra("name", deviceBean.remark);
			chatIntent.putExtra("remark", remark);
			chatIntent.setClass(DeviceSettingActivity.this, VoiceChatActivity.class);
			startActivity(chatIntent);
			// Opening the chat hides the unread badge at once.
			badge.hide();
			break;
		case R.id.ll_volume:
			// Preselects the wheel item whose id equals the stored volume; if none matches, index
			// 0 (mute) is used. A volume of "03" selects index 3.
			int seletion = 0;
			chosenItem = whellItemVolume.get(0);
			for (int i = 0; i < whellItemVolume.size(); i++) {
				if (TextUtils.equals(deviceBean.volume, whellItemVolume.get(i).id)) {
					seletion = i;
				    chosenItem = whellItemVolume.get(i);
				}
			}
			View volumeView = LayoutInflater.from(this).inflate(
					R.layout.wheel_view, null);
			final Button volumeOk = (Button) volumeView
					.findViewById(R.id.btn_ok);
			volumeOk.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					showRoundProcessDialog(DeviceSettingActivity.this, false);
					BusinessManager.getInst().sendDeviceUpdateVolume(
							deviceBean.deviceId, chosenItem.id);
					// Each open creates a fresh dialog, stored in the shared alertDialog field.
					alertDialog.dismiss();
				}
			});
			WheelView volumeWheel = (WheelView) volumeView
					.findViewById(R.id.wheel_view_wv);
			volumeWheel.setOffset(2);
			volumeWheel.setItems(whellItemVolume);
			volumeWheel.setSeletion(seletion);
			volumeWheel.setOnWheelViewListener(new OnWheelViewListener() {

				public void onSelected(int selectedIndex, WheelViewItem item) {
					chosenItem = item;
				}
			});
			// Stored in alertDialog so the confirm listener can dismiss it.
			alertDialog = new AlertDialog.Builder(this).setView(volumeView)
					.show();
			break;
		case R.id.ll_yuanchengkongzhi:
			Intent lockIntent = new Intent();
			lockIntent.putExtra("imei", deviceBean.imei);
			lockIntent.setClass(DeviceSettingActivity.this, LongCtrolActivity.class);
			startActivity(lockIntent);
			break;
		case R.id.ll_remind_setting:
			Intent remindIntent  = new Intent();
			remindIntent.setClass(DeviceSettingActivity.this, RemindSettingActivity.class);
			remindIntent.putExtra("device", deviceBean);
			remindIntent.putExtra("sendFrom", "DeviceSettingActivity");
			startActivity(remindIntent);
			break;
		case R.id.ll_emergency:
			Intent emergencyIntent = new Intent();
			emergencyIntent.setClass(DeviceSettingActivity.this,
					UpdateTextActivity.class);
			// The result updates only the label and the bean; nothing is written to the local
			// database.
			emergencyIntent.putExtra("message", deviceBean.emergencyPhone);
			emergencyIntent.putExtra("deviceId", deviceBean.deviceId);
			emergencyIntent.putExtra("id", UpdateUserFlag.DEVICE_VOLUME.getFlag());
			startActivityForResult(emergencyIntent, EMERGENCY_PHONE);
			break;
		case R.id.ll_device_information:
			// Device details exist only for devices, so taps from a phone user do nothing.
			if (TextUtils.equals(deviceBean.type, "1")) {
				Intent infoIntent = new Intent();
				infoIntent.setClass(DeviceSettingActivity.this,
						DeviceInformationActivity.class);
				infoIntent.putExtra("deviceId", deviceBean.deviceId);
				infoIntent.putExtra("imei", deviceBean.imei);
				infoIntent.putExtra("phone", deviceBean.phone);
				infoIntent.putExtra("version", deviceBean.version);
				infoIntent.putExtra("state", deviceBean.state);
				startActivity(infoIntent);
			}
			break;
		case R.id.ll_xufei:
			// The plans arrive with SetMealEvent; until then there is nothing to choose.
			if (whellItemXufei.isEmpty()) {
				break;
			}
			// The first plan is chosen by default, so confirming without scrolling orders it.
			chosenItem = whellItemXufei.get(0);
			View renewView = LayoutInflater.from(this).inflate(
					R.layout.wheel_view, null);
			final Button renewOk = (Button) renewView
					.findViewById(R.id.btn_ok);
			WheelView renewWheel = (WheelView) renewView
					.findViewById(R.id.wheel_view_wv);
			renewWheel.setOffset(2);
			renewWheel.setItems(whellItemXufei);
			renewWheel.setSeletion(0);
			renewWheel.setOnWheelViewListener(new OnWheelViewListener() {
				@Override
				public void onSelected(int selectedIndex, WheelViewItem item) {
					chosenItem = item;
				}
			});
			alertDialog = new AlertDialog.Builder(this).setView(renewView)
					.show();
			renewOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// No progress dialog is shown here; the PayCreateOrderEvent reply opens the
					// payment screen.
					BusinessManager.getInst().sendPayCreateOrder(
							deviceBean.deviceId, chosenItem.id);
					alertDialog.dismiss();
				}
			});
			break;
		case R.id.btn_delect:
			new android.app.AlertDialog.Builder(this)
			.setTitle("温馨提示")
			.setMessage(R.string.jiebangtishi)
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface arg0, int arg1) {
							// Unbinding names the binding by userDeviceId and the logged-in user's
							// id; the reply goes to the DeviceDeleteUserDeviceEvent handler.
							device_deleteUserDeviceBean delete =new device_deleteUserDeviceBean();
							delete.userDeviceId = userDeviceId;
							delete.userId = STContext.getInst().getUser().getUserId();
							BusinessManager.getInst().sendDevice_deleteUserDevice(delete);
						}
					})
			.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface arg0, int arg1) {
						}
					}).show();
			break;
		case R.id.btn_expire:
			// Same renewal flow as ll_xufei, reached from the expiry panel shown when the validity
			// period has passed.
			if (whellItemXufei.isEmpty()) {
				break;
			}
			chosenItem = whellItemXufei.get(0);
			View expireView = LayoutInflater.from(this).inflate(
					R.layout.wheel_view, null);
			final Button expireOk = (Button) expireView
					.findViewById(R.id.btn_ok);
			WheelView expireWheel = (WheelView) expireView
					.findViewById(R.id.wheel_view_wv);
			expireWheel.setOffset(2);
			expireWheel.setItems(whellItemXufei);
			expireWheel.setSeletion(0);
			expireWheel.setOnWheelViewListener(new OnWheelViewListener() {
				@Override
				public void onSelected(int selectedIndex, WheelViewItem item) {
					chosenItem = item;
				}
			});
			alertDialog = new AlertDialog.Builder(this).setView(expireView)
					.show();
			expireOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					BusinessManager.getInst().sendPayCreateOrder(
							deviceBean.deviceId, chosenItem.id);
					alertDialog.dismiss();
				}
			});
			break;
		// The locate-rate confirm sends chosenItem.id as the rate in milliseconds, so
		// chosenItem must hold a whellItem entry.
		case R.id.btn_ok:
			device_setUpLocationRateBean bean = new device_setUpLocationRateBean();
			bean.deviceId = deviceBean.deviceId;
			bean.type = deviceBean.type;
			bean.locationRate = chosenItem.id;
			BusinessManager.getInst().sendDeviceSetUpLocationRate(bean);
			alertDialog.dismiss();
			break;
		default:
			break;
		}

	}

	private LinearLayout ll_battery;
	private LinearLayout ll_visible;
	private LinearLayout ll_locate_frequency;


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as a cancel, is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUESTCODE_PICK:// 直接从相册获取
				try {
					// A missing result intent throws NullPointerException here; it is caught and
					// only logged.
					startPhotoZoom(data.getData());
				} catch (NullPointerException e) {
					e.printStackTrace();// 用户点击取消操作
				}
				break;
			case REQUESTCODE_TAKE:// 调用相机拍照
				// The camera was told to write to this file on external storage, so the crop
				// starts from it.
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/" + IMAGE_FILE_NAME);
				startPhotoZoom(Uri.fromFile(temp));
				break;
			case REQUESTCODE_CUTTING:// 取得裁剪后的图片
				if (data != null) {
					setPicToView(data);
				}
				break;
			case DEVICE_USER_NAME:
				// Saved under USER_ID with type "2", the phone-user key, and the list is
				// refreshed.
				tv_username.setText(data.getStringExtra("rs"));
				deviceBean.remark = data.getStringExtra("rs");
				MyDatabase.getInst().updateDevice("REMARK", "USER_ID", data.getStringExtra("rs"),deviceBean.userId, "2");
				EventBus.getDefault().post(new DeviceListRefreshEvent());
				break;
			case DEVICE_NAME:
				tv_username.setText(data.getStringExtra("rs"));
				deviceBean.remark = data.getStringExtra("rs");
				MyDatabase.getInst().updateDevice("REMARK", "DEVICE_ID", data.getStringExtra("rs"),deviceBean.deviceId, "1");
				EventBus.getDefault().post(new DeviceListRefreshEvent());
				break;
			case LOCATE_FEQUENCY:
				// The returned label is shown at once, turning "60分钟" into "1小时"; the re-query
				// then reloads the bean from the server.
				frequency = data.getStringExtra("frequency");
				if(frequency.equals("60分钟")){
					tv_currentfrequency.setText("1小时");
				}else{
					tv_currentfrequency.setText(frequency);
				}
				
				
				showRoundProcessDialog(DeviceSettingActivity.this, false);
				BusinessManager.getInst().sendDeviceQueryDeviceInfo(type, id,
						id);
				break;
			case DEVICE_LOCATION:
				String radius = data.getStringExtra("data");
				String longlat = data.getStringExtra("longlat");
				// Radius and coordinates are kept only in the bean; this branch writes nothing to
				// the database.
				deviceBean.residentRadius = radius;
				deviceBean.residentLocation = longlat;
				// A radius of "0" means the common location is off. Otherwise the metres are shown.
				if (TextUtils.equals("0", deviceBean.residentRadius)) {
					tv_common_location.setText(getString(R.string.close));
				} else {
					tv_common_location.setText(deviceBean.residentRadius + getString(R.string.m_num));
				}

				break;
			case EMERGENCY_PHONE:
				tv_emergency.setText(data.getStringExtra("rs"));
				deviceBean.emergencyPhone = data.getStringExtra("rs");
				break;
			case REQUESTCODE_PAY:
				// After payment the info is re-queried so the new validity period decides again
				// between the expiry panel and the settings.
				showRoundProcessDialog(DeviceSettingActivity.this, false);
				BusinessManager.getInst().sendDeviceQueryDeviceInfo(type, id,
						id);
				break;
			}
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUESTCODE_CUTTING);
	}

	private String urlpath;

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			urlpath = FileUtil.saveFile(DeviceSettingActivity.this,
					"temphead.jpg", photo);
			RequestParams params = new RequestParams();
			try {
				params.put("image", new File(urlpath));
				params.put("userId", STContext.getInst().getUser().getUserId());
				params.put("mflag", 0);
				BusinessManager.getInst().sendUploadImg(params);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			// The popup closes first; the chosen button then starts either the camera, writing to
			// IMAGE_FILE_NAME, or the gallery picker.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.takePhotoBtn:// 拍照
				Intent intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri
						.fromFile(new File(Environment
								.getExternalStorageDirectory(),
								IMAGE_FILE_NAME)));
				startActivityForResult(intentFromCapture, REQUESTCODE_TAKE);
				break;
			case R.id.pickPhotoBtn:// 相册选择图片
				Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
				intentFromGallery.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intentFromGallery, REQUESTCODE_PICK);
				break;

			default:
				break;
			}
		}

	};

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
	 * The locate-rate ids are milliseconds: 120000 is 2 minutes with the power note, then 300000,
	 * 600000 and 1800000 for 5, 10 and 30 minutes, and 3600000 for 1 hour.
	 */
	public void init() {
		// 设备信息会被多次刷新，先清空避免重复添加
		whellItem.clear();
		whellItemVolume.clear();
		WheelViewItem item = new WheelViewItem();
		item.id = 120000 + "";
		item.name = "2" + getString(R.string.minute) + "("
				+ getString(R.string.power_consumption) + ")";
		whellItem.add(item);
		item = new WheelViewItem();
		item.id = 300000 + "";
		item.name = "5" + getString(R.string.minute);
		whellItem.add(item);
		item = new WheelViewItem();
		item.id = 600000 + "";
		item.name = "10" + getString(R.string.minute);
		whellItem.add(item);
		item = new WheelViewItem();
		item.id = 1800000 + "";
		item.name = "30" + getString(R.string.minute);
		whellItem.add(item);
		item = new WheelViewItem();
		item.id = 3600000 + "";
		item.name = "1" + getString(R.string.hour);
		whellItem.add(item);
		// "0" + i gives the two-character ids "00" to "05"; "00" is labelled mute and matches the
		// "00" check in the DeviceInfoEvent handler and the volume preselection.
		for (int i = 0; i < 6; i++) {
			WheelViewItem item1;
			if (i == 0) {
				item1 = new WheelViewItem();
				item1.id = "0" + i;
				item1.name = getString(R.string.mute);
			} else {
				item1 = new WheelViewItem();
				item1.id = "0" + i;
				item1.name = "0" + i;
			}
			whellItemVolume.add(item1);
		}
	}

}
