/*
 * 百度地图版首页：MainGoogleActivity 的孪生界面（地图标志为 "0" 时登录后进入）。做同样的事：设备（type "1"）
 * 和联系人（type "2"）以头像标记显示在最新位置，列表里显示 / 隐藏，点标记看详情面板和菜单，添加设备，
 * 自身位置上报 $C01，推送注册 $L01，通知与角标，连按两次返回退出。地图换成百度 MapView：条目存于
 * STContext.mapGpsList（MapGpsBean，标记是带 extraInfo{type,id} 的覆盖物），位置取 MyDatabase.getPosition
 * （百度坐标），自身位置来自百度 LocationClient；陪伴和安全区域打开百度版界面，其余界面与谷歌首页共用。
 */
package com.dralatro.parenjoy.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.viewbadger.BadgeView;
import com.umeng.message.UmengRegistrar;
import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.adapter.MapCareListAdapter;
import com.dralatro.parenjoy.adapter.MenuAdapter;
import com.dralatro.parenjoy.bean.MapGpsBean;
import com.dralatro.parenjoy.bean.MenuBean;
import com.dralatro.parenjoy.bean.UserDeviceBean;
import com.dralatro.parenjoy.bean.event.D01Event;
import com.dralatro.parenjoy.bean.event.DeviceChageAccompanyStateEvent;
import com.dralatro.parenjoy.bean.event.DeviceListEvent;
import com.dralatro.parenjoy.bean.event.DeviceListRefreshEvent;
import com.dralatro.parenjoy.bean.event.GpsListEvent;
import com.dralatro.parenjoy.bean.event.MessageBoxEvent;
import com.dralatro.parenjoy.bean.event.NoticeEvent;
import com.dralatro.parenjoy.bean.event.QuitLoginEvent;
import com.dralatro.parenjoy.bean.proctocol.device_queryUserDeviceBean;
import com.dralatro.parenjoy.enume.MainMenuFlag;
import com.dralatro.parenjoy.mqtt.MqttSender;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.utils.AppContext;
import com.dralatro.parenjoy.utils.AudioPlayAmr;
import com.dralatro.parenjoy.utils.DateUtil;
import com.dralatro.parenjoy.utils.MyDatabase;
import com.dralatro.parenjoy.utils.OnAudioPlayListener;
import com.dralatro.parenjoy.utils.STContext;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * 项目首页（百度地图）
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener,
		BaiduMap.OnMarkerClickListener, BaiduMap.OnMapClickListener, BDLocationListener {

	/**
	 * Indexed by the position of the signal string in "0".."4" inside getStateInfo, so value "2"
	 * picks the third entry.
	 */
	private static final int[] SIGNS = {R.drawable.sign_o, R.drawable.sign_one, R.drawable.sign_two,
			R.drawable.sign_three, R.drawable.sign_four};
	/**
	 * Indexed by the position of the volume string in "00".."05"; e.g. "03" picks the fourth
	 * entry.
	 */
	private static final int[] VOLUMES = {R.drawable.volume_o, R.drawable.volume_one, R.drawable.volume_two,
			R.drawable.volume_three, R.drawable.volume_four, R.drawable.volume_five};
	/**
	 * Indexed by the 0..5 level that getStateInfo derives from the battery percentage.
	 */
	private static final int[] POWERS = {R.drawable.power_o, R.drawable.power_one, R.drawable.power_two,
			R.drawable.power_three, R.drawable.power_four, R.drawable.power_five};

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LocationClient client;
	/**
	 * Own position from the last location fix; null until the first fix, which also triggers the
	 * one-time camera move.
	 */
	private LatLng myLatLng;
	/**
	 * Replaced on every fix: the old overlay is removed before the new one is added.
	 */
	private Overlay myOverlay; // 自己的头像标记

	private PopupWindow pop;
	private View include_titlebar;
	private ListView lv_care;
	private GridView gv_google_menu;
	private LinearLayout ll_group, ll_notice, ll_google_have_more, layout_google_state;
	private ImageView img_google_logo, img_google_electric, img_google_sign, img_google_volume,
			img_google_shake, img_google_wifi_loca, img_google_gps_loca;
	private TextView tv_google_name, tv_google_state, tv_google_last_time, tv_google_location, near, tv_notice;
	private BadgeView badgeView;

	/** 与 adapter 是同一个列表对象，列表点击按位置改 isflag */
	private List<UserDeviceBean> deviceList = new ArrayList<UserDeviceBean>();
	/**
	 * deviceList is later reassigned in deviceListGps and the DeviceListRefreshEvent handler, each
	 * time followed by adapter.refresh with the new list.
	 */
	private MapCareListAdapter adapter;
	private List<MenuBean> menuBeanList = new ArrayList<MenuBean>();
	private MenuAdapter menuAdapter;
	/** 与 STContext.getInst().mapGpsList 是同一个列表 */
	private List<MapGpsBean> mapGpsList = STContext.getInst().mapGpsList;

	// 当前选中的条目（点标记时设置），userPhone 为它的未读语音计数键
	private String id, type, icon, userPhone, gpsId;
	/**
	 * 1 when the selected entry's panel last showed it online; onStart re-reads the device state
	 * icons only in that case.
	 */
	private int inLine = 0;
	/**
	 * True while the care list counts as shown; each heart tap plays the opposite slide animation
	 * and flips it.
	 */
	private boolean offon = true;
	/**
	 * Time of the last back press that showed the exit toast; a second press within 2000 ms exits.
	 */
	private long exitTime = 0;
	/** 电量文字，附在 $C01 末尾，如 "057.00" */
	String batteryText = "0.0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		EventBus.getDefault().register(this);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15));
		mBaiduMap.setOnMarkerClickListener(this);
		mBaiduMap.setOnMapClickListener(this);

		findViewById(R.id.iv_heart).setBackgroundResource(R.drawable.home_list);
		for (int rid : new int[]{R.id.iv_heart, R.id.iv_add, R.id.ll_personal_center, R.id.iv_refresh}) {
			findViewById(rid).setOnClickListener(this);
		}
		// The badge sits on the personal-center button and is toggled by setBadgeView.
		badgeView = new BadgeView(this, findViewById(R.id.ll_personal_center));
		ImageLoader.getInstance().displayImage(STContext.getInst().getUser().getIcon(),
				(ImageView) findViewById(R.id.iv_icon), AppContext.getInst().optionsRound);
		intiView();
		// Starts the push-registration poll; it reposts itself every 500 ms until a registration
		// id exists, and onDestroy removes it.
		handler.post(updateThread);

		// 添加设备弹窗：扫码添加 / 手动添加
		View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_add_device, null);
		pop = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.popwindow_border));
		pop.setOutsideTouchable(true);
		// With a background drawable and outside touch enabled, tapping outside the popup
		// dismisses it.
		pop.setFocusable(true);
		contentView.findViewById(R.id.ll_scan_add).setOnClickListener(this);
		contentView.findViewById(R.id.ll_hand_move_add).setOnClickListener(this);

		device_queryUserDeviceBean dqudb = new device_queryUserDeviceBean();
		dqudb.userId = STContext.getInst().getUser().getUserId();
		// Asks for the user's device list at creation; map entries are built only when
		// DeviceListEvent is handled.
		dqudb.mflag = "1";
		BusinessManager.getInst().sendDevice_queryUserDevice(dqudb);

		// 自身定位：百度坐标，间隔同谷歌首页（400 秒）
		client = new LocationClient(this);
		// Fixes are delivered to onReceiveLocation; the client runs only between onStart and
		// onStop, so no own marker updates or $C01 reports happen while the screen is not visible.
		client.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(400000);
		client.setLocOption(option);
	}

	@Override
	protected void onStart() {
		super.onStart();
		client.start();
		setBadgeView();
		adapter.notifyDataSetChanged();
		// Each time the screen becomes visible it asks BusinessManager for positions again.
		BusinessManager.getInst().sendGps();
		// userPhone stays null until a marker is tapped; after that, returning here writes 0 to
		// that key's message box and refreshes the menu badge.
		if (userPhone != null) {
			MyDatabase.getInst().updateMessageBox(userPhone, 0);
			refresh();
		}
		// Runs only when an entry has been selected, since type and id are set by onMarkerClick.
		if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(id)) {
			if (inLine == 1 && TextUtils.equals(type, "1")) {
				getStateInfo();
			}
			// 条目已不存在（被删除）时收起详情面板
			if (MyDatabase.getInst().getDeviceBeans(type, id).remark == null) {
				ll_google_have_more.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onStop() {
		client.stop();
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// Closes a popup left open when the scan or manual-add screen was opened from it.
		if (pop.isShowing()) {
			pop.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		mMapView.onDestroy();
		handler.removeCallbacks(updateThread); // 推送注册轮询随界面停止
	}

	private void intiView() {
		include_titlebar = findViewById(R.id.include1);
		ll_group = (LinearLayout) findViewById(R.id.ll_group);
		ll_notice = (LinearLayout) findViewById(R.id.ll_notice);
		tv_notice = (TextView) findViewById(R.id.tv_notice);
		ll_google_have_more = (LinearLayout) findViewById(R.id.ll_google_have_more);
		img_google_logo = (ImageView) findViewById(R.id.img_google_logo);
		tv_google_name = (TextView) findViewById(R.id.tv_google_name);
		tv_google_state = (TextView) findViewById(R.id.tv_google_state);
		layout_google_state = (LinearLayout) findViewById(R.id.layout_google_state);
		img_google_electric = (ImageView) findViewById(R.id.img_google_electric);
		img_google_sign = (ImageView) findViewById(R.id.img_google_sign);
		img_google_volume = (ImageView) findViewById(R.id.img_google_volume);
		img_google_shake = (ImageView) findViewById(R.id.img_google_shake);
		img_google_wifi_loca = (ImageView) findViewById(R.id.img_google_wifi_loca);
		img_google_gps_loca = (ImageView) findViewById(R.id.img_google_gps_loca);
		tv_google_last_time = (TextView) findViewById(R.id.tv_google_last_time);
		tv_google_location = (TextView) findViewById(R.id.tv_google_location);
		near = (TextView) findViewById(R.id.near);

		gv_google_menu = (GridView) findViewById(R.id.gv_google_menu);
		menuAdapter = new MenuAdapter(this, menuBeanList);
		gv_google_menu.setAdapter(menuAdapter);
		gv_google_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				menuClick((MenuBean) parent.getItemAtPosition(position));
			}
		});

		// 获取当前电量（粘性广播，注册即收到一次）
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Unregistering inside onReceive makes this a one-shot read of the battery level.
				context.unregisterReceiver(this);
				double rawlevel = intent.getIntExtra("level", -1);
				double rawscale = intent.getIntExtra("scale", -1);
				double level = 0.0;
				// A percentage is computed only when both extras are valid; e.g. level 57 of scale
				// 100 gives 57.0, formatted "57.00" and padded to six characters as "057.00";
				// missing extras leave 0, which becomes "000.00".
				if (rawlevel >= 0 && rawscale > 0) {
					level = (rawlevel * 100) / rawscale;
				}
				batteryText = StringUtils.leftPad(new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US)).format(level), 6, "0");
			}
		}, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		lv_care = (ListView) findViewById(R.id.lv_care);
		adapter = new MapCareListAdapter(this, deviceList);
		lv_care.setAdapter(adapter);
		lv_care.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				// 显示的条目隐藏（去掉标记），隐藏的条目显示（移到它的位置并画标记），选择存入数据库
				UserDeviceBean bean = deviceList.get(position);
				// Devices are keyed by deviceId and contacts by toUserId; deviceListGps builds
				// MapGpsBean.id with the same rule, so findBean matches.
				String key = TextUtils.equals("1", bean.type) ? bean.deviceId : bean.toUserId;
				MapGpsBean mgb = findBean(bean.type, key);
				// Hiding only removes the overlay; showing first centres the map on the last drawn
				// position, then showEntry redraws from the newest stored one.
				if (bean.isflag) {
					if (mgb != null && mgb.overlayIcon != null) {
						mgb.overlayIcon.remove();
						mgb.overlayIcon = null;
					}
				} else {
					if (mgb != null && mgb.lastLatlng != null) {
						mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(mgb.lastLatlng));
					}
					showEntry(bean.type, key);
				}
				bean.isflag = !bean.isflag;
				// The flipped flag is stored per type and key, and deviceListGps later draws only
				// entries whose isflag is set.
				MyDatabase.getInst().updateRegion(bean.isflag, bean.type, key);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/** 菜单：与 MainGoogleActivity 相同，陪伴和安全区域打开百度版界面；灰色图标的项不响应 */
	private void menuClick(MenuBean bean) {
		// menuBeanList is filled only by PopShowChange, so menu items exist only after a marker
		// tap has set type and id.
		UserDeviceBean uBean = MyDatabase.getInst().getDeviceBeans(type, id);
		Intent intent = new Intent();
		intent.putExtra("type", type);
		intent.putExtra("id", id);
		switch (MainMenuFlag.getCommentFlag(bean.menuType)) {
		case QQPB:
			// A gray icon marks an inactive item: only the coloured icon sends the accompany
			// request, whose reply DeviceChageAccompanyStateEvent opens AccompanyActivity.
			if (bean.menuIcon == R.mipmap.home_accompany) {
				BusinessManager.getInst().sendDeviceChageAccompanyState(id, "0");
			}
			break;
		case YYLT:
			intent.setClass(this, VoiceChatActivity.class);
			intent.putExtra("userPhone", userPhone);
			intent.putExtra("icon", icon);
			intent.putExtra("imei", uBean.imei);
			intent.putExtra("remark", uBean.remark);
			startActivity(intent);
			break;
		case LSGJ:
			intent.setClass(this, HistoricalLocusGoogleActivity.class);
			intent.putExtra("icon", icon);
			intent.putExtra("userPhone", userPhone);
			intent.putExtra("remark", uBean.remark);
			startActivity(intent);
			break;
		case YXTJ:
			if (bean.menuIcon == R.mipmap.home_photo) {
				// Up to 9 images; the result comes back to onActivityResult with request code 100,
				// which passes it on to MainGoogleActivity.startSendPic together with gpsId.
				ImagePicker.getInstance().setSelectLimit(9);
				startActivityForResult(new Intent(this, ImageGridActivity.class), 100);
			}
			break;
		case AQQY:
			if (bean.menuIcon == R.mipmap.home_saferegion) {
				intent.setClass(this, CommonLocationActivity.class);
				intent.putExtra("sendFrom", "MainActivity");
				// Request code 7 also goes through onActivityResult to startSendPic.
				startActivityForResult(intent, 7);
			}
			break;
		case WXTS:
			if (bean.menuIcon == R.mipmap.home_remind) {
				intent.setClass(this, RemindSettingActivity.class);
				intent.putExtra("sendFrom", "MainActivity");
				startActivity(intent);
			}
			break;
		case SBSZ:
			intent.setClass(this, DeviceSettingActivity.class);
			intent.putExtra("userDeviceId", uBean.userDeviceId);
			intent.putExtra("remark", uBean.remark);
			startActivity(intent);
			break;
		case SDSX:
			BusinessManager.getInst().sendLastGps(id, id, type, "1");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every request code is forwarded, and startSendPic receives requestCode and resultCode to
		// tell the cases apart.
		MainGoogleActivity.startSendPic(this, requestCode, resultCode, data, type, gpsId, id);
	}

	/**
	 * Matches type and id together and returns null when no entry exists.
	 */
	private MapGpsBean findBean(String type, String id) {
		for (MapGpsBean bean : mapGpsList) {
			if (TextUtils.equals(bean.type, type) && TextUtils.equals(bean.id, id)) {
				return bean;
			}
		}
		return null;
	}

	// 服务器返回设备列表：重建条目，显示的条目画在最新位置
	private void deviceListGps() {
		// The fresh list from the database replaces the field, and the adapter is pointed at it.
		deviceList = MyDatabase.getInst().getDeviceList();
		adapter.refresh(deviceList);
		// Old overlays must be removed before mapGpsList is cleared; otherwise their markers would
		// stay on the map with no bean referring to them.
		for (MapGpsBean bean : mapGpsList) {
			if (bean.overlayIcon != null) {
				bean.overlayIcon.remove();
			}
		}
		mapGpsList.clear();
		for (UserDeviceBean bean : deviceList) {
			MapGpsBean mgb = new MapGpsBean();
			mgb.type = bean.type;
			mgb.userPhone = bean.phone;
			mgb.icon = bean.deviceIcon;
			mgb.locationRate = bean.locationRate;
			mgb.id = TextUtils.equals("1", bean.type) ? bean.deviceId : bean.toUserId;
			mgb.imei = bean.imei;
			mapGpsList.add(mgb);
		}
		// Drawing waits until every bean exists, because showEntry finds its bean through
		// findBean.
		for (UserDeviceBean bean : deviceList) {
			if (bean.isflag) {
				showEntry(bean.type, TextUtils.equals("1", bean.type) ? bean.deviceId : bean.toUserId);
			}
		}
		ll_group.setVisibility(deviceList.size() == 0 ? View.GONE : View.VISIBLE);
	}

	/** 在最新位置重画条目的头像标记；没有位置时保持原样 */
	private void showEntry(String type, String id) {
		LatLng ll = MyDatabase.getInst().getPosition(type, id);
		MapGpsBean bean = findBean(type, id);
		if (ll == null || bean == null) {
			return;
		}
		// A fresh item_map_icon view is built for each draw; type and id go into extraInfo so
		// onMarkerClick can find the bean again.
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_map_icon, null);
		setViewIcon(view, bean);
		// The previous overlay is removed first, so each entry has at most one marker on the map.
		if (bean.overlayIcon != null) {
			bean.overlayIcon.remove();
		}
		Bundle bun = new Bundle();
		bun.putString("type", type);
		bun.putString("id", id);
		bean.overlayIcon = mBaiduMap.addOverlay(new MarkerOptions().position(ll)
				.icon(BitmapDescriptorFactory.fromView(view)).extraInfo(bun));
		// lastLatlng is where a list tap centres the map and what onMarkerClick reverse-geocodes.
		bean.lastLatlng = ll;
	}

	/** 标记外观：头像；上传窗口（2 倍上传间隔，至少 10 分钟；无间隔 15 分钟）内没有位置的设备为灰色离线；未读角标 */
	private void setViewIcon(View view, MapGpsBean bean) {
		ImageLoader.getInstance().displayImage(bean.icon, (ImageView) view.findViewById(R.id.imageView1),
				AppContext.getInst().optionsRound);
		String now = System.currentTimeMillis() + "";
		String begin;
		if (!TextUtils.isEmpty(bean.locationRate)) {
			// The lookback is max(2 × locationRate, 600000); e.g. "900000" gives 1800000, while
			// "120000" gives 240000 and is raised to 600000. A non-numeric locationRate throws
			// NumberFormatException.
			begin = DateUtil.getminusTimeTwo(now, Math.max(Integer.parseInt(bean.locationRate) * 2, 10 * 60 * 1000));
		} else {
			begin = DateUtil.getminusTime(now, 15);
		}
		int countGps = MyDatabase.getInst().getPositionCount(bean.type, bean.id, begin, now);
		// latestInfo is false only for type "1" with no points in the window, while gray applies
		// to any type other than "2" with none; for types "1" and "2" the two agree.
		bean.latestInfo = !(countGps == 0 && bean.type.equals("1"));
		boolean gray = countGps <= 0 && !bean.type.equals("2");
		view.findViewById(R.id.iv_dian).setBackgroundResource(gray ? R.drawable.dot_gray : R.drawable.dot);
		view.findViewById(R.id.rl_maphead).setBackgroundResource(gray ? R.drawable.maphead_gray : R.drawable.maphead);
		String key = messageKey(bean);
		// A null key counts as zero unread and hides the badge.
		int count = key == null ? 0 : MyDatabase.getInst().getMessageBox(key);
		TextView text = (TextView) view.findViewById(R.id.tv_badge);
		if (count > 0) {
			text.setText(count + "");
		} else {
			text.setVisibility(View.GONE);
		}
	}

	/** 未读语音的计数键：deviceVersion "1" 的设备和联系人用号码，其他设备用 imei */
	private String messageKey(MapGpsBean bean) {
		if (TextUtils.equals("1", bean.type)) {
			UserDeviceBean uBean = MyDatabase.getInst().getDeviceBeans(bean.type, bean.id);
			// deviceVersion "1" devices count unread messages under their phone number, other
			// devices under imei; MessageBoxEvent matches the sender against both fields for the
			// same reason.
			return TextUtils.equals("1", uBean.deviceVersion) ? bean.userPhone : uBean.imei;
		}
		return bean.userPhone;
	}

	public void onEventMainThread(DeviceListEvent event) {
		deviceListGps();
		closeRoundProcessDialog();
	}

	/**
	 * Refreshes only the list; the map overlays and mapGpsList stay as they are.
	 */
	public void onEventMainThread(DeviceListRefreshEvent event) {
		closeRoundProcessDialog();
		deviceList = MyDatabase.getInst().getDeviceList();
		adapter.refresh(deviceList);
	}

	public void onEventMainThread(D01Event event) {
		// Every entry with the reported imei gets the new state and is redrawn, not just the
		// first.
		for (MapGpsBean mgb : mapGpsList) {
			if (TextUtils.equals(mgb.imei, event.imei)) {
				mgb.state = event.state;
				showEntry(mgb.type, mgb.id);
			}
		}
	}

	// 设备伴护返回
	public void onEventMainThread(DeviceChageAccompanyStateEvent event) {
		// Only replies with accompanyState "0" are handled; code "1" opens AccompanyActivity for
		// the currently selected entry, and codes other than 1, 2 and 3 do nothing.
		if (event.accompanyState.equals("0")) {
			switch (event.code) {
			case "1":
				UserDeviceBean uBean = MyDatabase.getInst().getDeviceBeans(type, id);
				Intent intent = new Intent(this, AccompanyActivity.class);
				intent.putExtra("userPhone", userPhone);
				intent.putExtra("remark", uBean.remark);
				intent.putExtra("imei", uBean.imei);
				intent.putExtra("type", type);
				intent.putExtra("id", id);
				intent.putExtra("icon", icon);
				startActivity(intent);
				AppContext.getInst().showToast("进入陪伴模式");
				break;
			case "2":
				AppContext.getInst().showToast("此设备失效或无此设备");
				break;
			case "3":
				AppContext.getInst().showToast("设备已在陪伴模式下");
				break;
			}
		}
	}

	// 通知：P02 / S12 弹窗（除非已选不再提醒），其他显示通知条并播放提示音
	public void onEventMainThread(NoticeEvent event) {
		closeRoundProcessDialog();
		// P02 checks notRemindP02 and S12 checks notRemindS12, both keyed by userId; an empty or
		// missing value means the dialog is shown.
		if (TextUtils.equals(event.proctocol, "P02") || TextUtils.equals(event.proctocol, "S12")) {
			if (TextUtils.isEmpty((TextUtils.equals(event.proctocol, "P02") ? STContext.getInst().notRemindP02
					: STContext.getInst().notRemindS12).get(event.userId))) {
				showWindowDialog(event.userId, event.title, event.proctocol);
			}
		} else {
			ll_notice.setVisibility(View.VISIBLE);
			tv_notice.setText(event.title);
			AudioPlayAmr.getInst().start(AudioPlayAmr.SOUND_RING, new OnAudioPlayListener() {
				@Override
				public void onStop() {
					// Posting to the main looper hides the view on the main thread whatever thread
					// onStop is called on.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							ll_notice.setVisibility(View.GONE);
						}
					});
				}
			});
		}
	}

	public void onEventMainThread(GpsListEvent event) {
		closeRoundProcessDialog();
		// Only entries that are shown (isflag) and match the event's type and key are redrawn;
		// hidden entries stay off the map.
		for (UserDeviceBean bean : deviceList) {
			if (TextUtils.equals(bean.type, event.type) && bean.isflag
					&& TextUtils.equals(event.id, TextUtils.equals("1", bean.type) ? bean.deviceId : bean.toUserId)) {
				showEntry(event.type, event.id);
			}
		}
	}

	public void onEventMainThread(QuitLoginEvent event) {
		closeRoundProcessDialog();
		// Logging out closes the home screen; the EventBus registration is dropped in onDestroy.
		finish();
	}

	// 新消息：更新角标，重画发来消息的条目并设为显示
	public void onEventMainThread(MessageBoxEvent event) {
		closeRoundProcessDialog();
		setBadgeView();
		// Stops at the first entry whose phone or imei equals the sender; that entry is drawn,
		// stored as shown, and its data reloaded into the same deviceList object the adapter was
		// last given.
		for (MapGpsBean mgb : mapGpsList) {
			if (TextUtils.equals(mgb.userPhone, event.userId) || TextUtils.equals(mgb.imei, event.userId)) {
				showEntry(mgb.type, mgb.id);
				MyDatabase.getInst().updateRegion(true, mgb.type, mgb.id);
				deviceList.clear();
				deviceList.addAll(MyDatabase.getInst().getDeviceList());
				adapter.refresh(deviceList);
				refresh();
				break;
			}
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Bundle info = marker.getExtraInfo();
		// Markers without extraInfo, such as the own avatar added in onReceiveLocation, return
		// false and open no panel.
		MapGpsBean bean = info == null ? null : findBean(info.getString("type"), info.getString("id"));
		if (bean == null) {
			return false;
		}
		id = bean.id;
		type = bean.type;
		icon = bean.icon;
		// gpsId is kept for the image upload started from the menu.
		gpsId = MyDatabase.getInst().getGpsId(type, id);
		ll_google_have_more.setVisibility(View.VISIBLE);
		// The address fields are reset first so a failed or empty lookup does not leave the
		// previous entry's address showing.
		tv_google_location.setText("");
		near.setVisibility(View.GONE);
		try {
			List<Address> addressList = new Geocoder(this, Locale.CHINA).getFromLocation(
					bean.lastLatlng.latitude, bean.lastLatlng.longitude, 1);
			if (addressList.size() > 0) {
				Address address = addressList.get(0);
				tv_google_location.setText(address.getAddressLine(Math.max(0, address.getMaxAddressLineIndex() - 1)));
				near.setVisibility(View.VISIBLE);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		PopShowChange(bean);
		return true;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		ll_google_have_more.setVisibility(View.GONE);
	}

	@Override
	public boolean onMapPoiClick(MapPoi mapPoi) {
		return false;
	}

	/** 详情面板：名称、在线状态、最后定位时间、设备状态图标和菜单 */
	private void PopShowChange(MapGpsBean mgb) {
		UserDeviceBean uBean = MyDatabase.getInst().getDeviceBeans(type, id);
		tv_google_name.setText(uBean.remark);
		// The stored last-position time is parsed as epoch milliseconds and formatted with
		// DateUtil.mmdd_hhmmss.
		tv_google_last_time.setText(DateUtil.mmdd_hhmmss.format(Long.parseLong(
				MyDatabase.getInst().getPositeonLastTime(type, id))));
		YoYo.with(Techniques.SlideInUp).duration(1000).playOn(ll_google_have_more);
		boolean device = type.equals("1");
		// Anything that is not a device is passed as a phone, which grays the items contacts
		// cannot use.
		menuDate(!device);
		tv_google_name.setMaxEms(device ? 4 : 18);
		layout_google_state.setVisibility(device && !TextUtils.equals("1", uBean.deviceVersion) ? View.VISIBLE : View.GONE);
		// The unread key set here is what refresh and onStart use for the menu badge and the
		// message box.
		userPhone = messageKey(mgb);
		if (mgb.latestInfo) {
			inLine = 1;
			tv_google_state.setText("[ 在线 ]");
			int orange = Color.rgb(255, 140, 0);
			tv_google_state.setTextColor(orange);
			tv_google_last_time.setTextColor(orange);
			tv_google_location.setTextColor(orange);
			if (device) {
				getStateInfo();
			}
			img_google_logo.setImageResource(device ? R.mipmap.small_logo : R.mipmap.small_phone);
		} else {
			inLine = 0;
			tv_google_state.setText("[ 离线 ]");
			tv_google_state.setTextColor(Color.rgb(211, 211, 211));
			tv_google_last_time.setTextColor(Color.rgb(100, 100, 100));
			tv_google_location.setTextColor(Color.rgb(100, 100, 100));
			img_google_electric.setImageResource(R.drawable.power_gray);
			img_google_sign.setImageResource(R.drawable.sing_gray);
			img_google_gps_loca.setImageResource(R.drawable.gps_gray);
			img_google_wifi_loca.setImageResource(R.drawable.wifi_gray);
			img_google_shake.setImageResource(R.drawable.shock_gray);
			img_google_volume.setImageResource(R.drawable.volume);
			if (device) {
				// 离线设备不能实时聊天和添加影像
				for (MenuBean m : menuBeanList) {
					// These icon swaps make menuClick ignore the items, because it acts only on
					// the coloured icons.
					if (m.menuType == MainMenuFlag.QQPB.getFlag()) {
						m.menuIcon = R.mipmap.home_accompany_gray;
					} else if (m.menuType == MainMenuFlag.YXTJ.getFlag()) {
						m.menuIcon = R.mipmap.home_photo_gray;
					}
				}
				img_google_logo.setImageResource(R.mipmap.small_logo_gray);
			}
		}
		// Called last so the grid shows the items menuDate rebuilt together with any gray swaps.
		refresh();
	}

	public void refresh() {
		// Passes the unread count for the selected key, or zero before any selection.
		menuAdapter.refresh(menuBeanList, userPhone == null ? 0 : MyDatabase.getInst().getMessageBox(userPhone));
	}

	/** 菜单项：设备（deviceVersion "2" 的设备另有实时聊天），联系人（实时聊天、影像、区域、提醒为灰色） */
	private void menuDate(boolean phone) {
		menuBeanList.clear();
		// The accompany item is added for contacts (gray) and for deviceVersion "2" devices
		// (coloured); other devices get one item fewer.
		if (phone || TextUtils.equals("2", MyDatabase.getInst().getDeviceBeans(type, id).deviceVersion)) {
			addMenu("实时聊天", phone ? R.mipmap.home_accompany_gray : R.mipmap.home_accompany, MainMenuFlag.QQPB);
		}
		addMenu("语音信息", R.mipmap.home_speech, MainMenuFlag.YYLT);
		addMenu("手动刷新", R.mipmap.home_flesh, MainMenuFlag.SDSX);
		addMenu("历史轨迹", R.mipmap.home_history, MainMenuFlag.LSGJ);
		addMenu("影像添加", phone ? R.mipmap.home_photo_gray : R.mipmap.home_photo, MainMenuFlag.YXTJ);
		addMenu("安全区域", phone ? R.mipmap.home_saferegion_gray : R.mipmap.home_saferegion, MainMenuFlag.AQQY);
		addMenu("温馨提醒", phone ? R.mipmap.home_remind_gray : R.mipmap.home_remind, MainMenuFlag.WXTS);
		addMenu(phone ? "手机设置" : "设备设置", R.mipmap.home_set, MainMenuFlag.SBSZ);
	}

	private void addMenu(String name, int icon, MainMenuFlag flag) {
		MenuBean bean = new MenuBean();
		bean.menuName = name;
		bean.menuIcon = icon;
		bean.menuType = flag.getFlag();
		menuBeanList.add(bean);
	}

	// 设备状态图标：信号 "0".."4"，音量 "00".."05"，电量百分比，wifi / gps / 震动 "0" 为开
	private void getStateInfo() {
		String signalStrength = MyDatabase.getInst().getBatteryAndSignalStrength(type, id).signalStrength;
		// The battery string is parsed as a double and truncated; e.g. "57.8" becomes 57, which is
		// above 40 but not 60, so level 3 and POWERS[3]; a negative value gets the gray icon.
		int batteryPercent = (int) Double.parseDouble(MyDatabase.getInst().getBatteryAndSignalStrength(type, id).battery);
		UserDeviceBean four = MyDatabase.getInst().getFourInfo(type, id);
		// A non-empty signal value outside "0".."4" leaves the icon unchanged, and the same holds
		// for volume values outside "00".."05".
		int s = Arrays.asList("0", "1", "2", "3", "4").indexOf(signalStrength);
		if (TextUtils.isEmpty(signalStrength)) {
			img_google_sign.setImageResource(R.drawable.sing_gray);
		} else if (s >= 0) {
			img_google_sign.setImageResource(SIGNS[s]);
		}
		int v = Arrays.asList("00", "01", "02", "03", "04", "05").indexOf(four.volume);
		if (TextUtils.isEmpty(four.volume)) {
			img_google_volume.setImageResource(R.drawable.volume);
		} else if (v >= 0) {
			img_google_volume.setImageResource(VOLUMES[v]);
		}
		int p = batteryPercent > 80 ? 5 : batteryPercent > 60 ? 4 : batteryPercent > 40 ? 3
				: batteryPercent > 20 ? 2 : batteryPercent > 10 ? 1 : batteryPercent >= 0 ? 0 : -1;
		img_google_electric.setImageResource(p >= 0 ? POWERS[p] : R.drawable.power_gray);
		img_google_wifi_loca.setImageResource("0".equals(four.wifiState) ? R.drawable.wifi : R.drawable.wifi_gray);
		img_google_gps_loca.setImageResource("0".equals(four.gpsState) ? R.drawable.gps : R.drawable.gps_gray);
		img_google_shake.setImageResource("0".equals(four.shockState) ? R.drawable.shock : R.drawable.shock_gray);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_add:
			if (pop.isShowing()) {
				pop.dismiss();
			} else {
				pop.showAsDropDown(include_titlebar, 50, 0);
			}
			break;
		case R.id.ll_scan_add:
			startActivity(new Intent(getApplicationContext(), CaptureActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		case R.id.ll_hand_move_add:
			startActivity(new Intent(getApplicationContext(), BindCareKeyActivity.class));
			break;
		case R.id.ll_personal_center:
			startActivity(new Intent(this, PersonalCenterActivity.class));
			break;
		case R.id.iv_refresh:
			// Before the first location fix there is nothing to centre on, so only a toast is
			// shown.
			if (myLatLng == null) {
				AppContext.getInst().showToast(R.string.no_position_data);
			} else {
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(myLatLng));
			}
			break;
		case R.id.iv_heart:
			// 牵挂列表滑出 / 滑入
			if (offon) {
				YoYo.with(Techniques.SlideOutRight).duration(1000).playOn(ll_group);
			} else {
				// With no devices the toast appears, but the list still slides in.
				if (deviceList.size() == 0) {
					AppContext.getInst().showToast(getResources().getString(R.string.no_device_bind));
				}
				YoYo.with(Techniques.SlideInRight).duration(1000).playOn(ll_group);
			}
			offon = !offon;
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a first press at time t shows the toast and records t; a second press at
			// t+1500 ms finishes and calls System.exit(0), while one at t+2500 ms shows the toast
			// again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), getString(R.string.exit), Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void setBadgeView() {
		// Shown when the "xiaoxi" message-box count is positive; the single-space text makes the
		// badge a plain dot.
		if (MyDatabase.getInst().getMessageBox("xiaoxi") <= 0) {
			badgeView.hide();
		} else {
			badgeView.setText(" ");
			badgeView.setBadgeMargin(0);
			badgeView.setBadgePosition(2);
			badgeView.setTextSize(10);
			badgeView.show();
		}
	}

	/**
	 * 位置变化时更新自身标记并将位置推送至服务器（格式同 MainGoogleActivity：$C01 + 号码 20 位 + 经度 10 位
	 * + 纬度 10 位 + 毫秒时间 + 电量）
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			return;
		}
		boolean first = myLatLng == null;
		// first is captured before the field changes, so the camera follows only the first fix and
		// later fixes just move the marker.
		myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
		if (first) {
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(myLatLng));
		}
		if (myOverlay != null) {
			myOverlay.remove();
		}
		View view = LayoutInflater.from(this).inflate(R.layout.item_map_icon, null);
		view.findViewById(R.id.tv_badge).setVisibility(View.GONE);
		ImageLoader.getInstance().displayImage(STContext.getInst().getUser().getIcon(),
				(ImageView) view.findViewById(R.id.imageView1), AppContext.getInst().optionsRound);
		myOverlay = mBaiduMap.addOverlay(new MarkerOptions().position(myLatLng).icon(BitmapDescriptorFactory.fromView(view)));

		// Each coordinate is left-padded with '0' to ten characters and cut to ten; e.g.
		// 116.40739812 becomes "116.407398" and 39.9 becomes "00000039.9".
		String latitude = StringUtils.leftPad(String.valueOf(location.getLatitude()), 10, "0").substring(0, 10);
		String longitude = StringUtils.leftPad(String.valueOf(location.getLongitude()), 10, "0").substring(0, 10);
		String phone = StringUtils.leftPad(STContext.getInst().getUser().getUserPhone(), 20, "0");
		// Longitude comes before latitude, followed by the current time in milliseconds and the
		// six-character batteryText.
		String data = "$C01" + phone + longitude + latitude + System.currentTimeMillis() + batteryText;
		MqttSender.getInst().start(data.getBytes());
	}

	// 判断推送是否成功：每 500 毫秒取一次注册 id，取到后发送一次 $L01
	Handler handler = new Handler();
	Runnable updateThread = new Runnable() {
		public void run() {
			String device_token = UmengRegistrar.getRegistrationId(MainActivity.this);
			if (TextUtils.isEmpty(device_token)) {
				// No token yet: try again in 500 ms.
				handler.postDelayed(updateThread, 500);
			} else {
				String phone = StringUtils.leftPad(STContext.getInst().getUser().getUserPhone(), 20, "0");
				try {
					String versionName = StringUtils.leftPad(AppContext.getInst().getVersionName(), 10, "0");
					// The token length is written in decimal with no padding; e.g. a 44-character
					// token adds "44" and then the token, followed by the version name padded to
					// ten characters.
					String data = "$L01" + phone + "1" + device_token.length() + device_token + versionName;
					MqttSender.getInst().start(data.getBytes());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private void showWindowDialog(final String userId, String message, final String proctocol) {
		View v = getLayoutInflater().inflate(R.layout.reminder, null);
		// The checkbox is read only when OK is pressed; cancelling never records the user.
		final CheckBox cbox_reminder = (CheckBox) v.findViewById(R.id.cbox_reminder);
		Dialog dia = new AlertDialog.Builder(this).setTitle("温馨提示").setMessage(message)
				.setIcon(R.drawable.ic_launcher).setView(v)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 勾选不再提醒：记下此用户，之后同类通知不再弹出
						if (cbox_reminder.isChecked()) {
							(TextUtils.equals(proctocol, "P02") ? STContext.getInst().notRemindP02
									: STContext.getInst().notRemindS12).put(userId, proctocol);
						}
					}
				}).setNegativeButton("取消", null).create();
		dia.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
		dia.show();
	}
}
