/*
 * Shows the signed-in user's devices and contacts as avatar markers on a Google map and lets the
 * user act on a selected one. onCreate asks BusinessManager for the device list. The
 * DeviceListEvent handler then rebuilds the shared STContext list of GoogleMapGpsBean entries from
 * MyDatabase, and GetDataTask places a marker for each entry that is flagged visible. Tapping a
 * marker stores its type and id, which PopShowChange, the menu grid and the status icons all read.
 * The fused location client moves the user's own marker and sends a formatted position string.
 * Other EventBus events redraw markers, badges and notices.
 */
package com.dralatro.parenjoy.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.viewbadger.BadgeView;
import com.umeng.message.UmengRegistrar;
import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.adapter.MapCareListAdapter;
import com.dralatro.parenjoy.adapter.MenuAdapter;
import com.dralatro.parenjoy.bean.GoogleMapGpsBean;
import com.dralatro.parenjoy.bean.MenuBean;
import com.dralatro.parenjoy.bean.PositionBean;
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
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * 项目首页
 */
public class MainGoogleActivity extends BaseFragmentActivity implements
		View.OnClickListener, OnMapReadyCallback,
		GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener,
		GoogleMap.OnMapLoadedCallback,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {
	private String TAG = "MainGoogleActivity";

	/**
	 * Popup holding the scan and manual add entries. It is built once in onCreate, toggled by
	 * iv_add, and dismissed again in onResume.
	 */
	private PopupWindow pop;

	private ListView lv_care;

	/**
	 * The list object is replaced wholesale by deviceListGps and deviceList() before
	 * adapter.refresh. The list item click indexes it by position, so its order must stay the same
	 * as the adapter's.
	 */
	private List<UserDeviceBean> deviceList = new ArrayList<UserDeviceBean>();

	private MapCareListAdapter adapter;

	/**
	 * The user's own position marker. onLocationChanged removes it and adds a new one on every
	 * update, so only one is on the map at a time.
	 */
	private Marker customMarker;

	private LinearLayout layout_google_state, ll_group, ll_notice;
	private View include_titlebar;
	private ImageView img_google_logo, iv_refresh, img_google_electric,
			img_google_sign, img_google_volume, img_google_shake,
			img_google_wifi_loca, img_google_gps_loca, iv_heart, iv_add;
	private TextView tv_google_name, tv_google_state, tv_google_last_time,
			tv_google_location, tv_notice;
	private LinearLayout ll_personal_ceneter;
	private BadgeView badgeView;

	/**
	 * Built only when Play services reports SUCCESS, so it stays null whenever connect_state is
	 * false. Every use in onStart and onStop is gated on that flag.
	 */
	private GoogleApiClient client;
	LocationRequest mLocationRequest;
	private Location location;
	// 推送信号强度 音量
	private String signalStrength, volume, battery, wifiState, gpsState,
			shockState;

	private GoogleMap mMap;

	private LinearLayout ll_google_have_more;

	private MenuAdapter menuAdapter;

	private GridView gv_google_menu;

	private TextView near;

	/**
	 * Key of the currently selected entry, set in onMarkerClick from the entry's id. For type "1"
	 * that id is the deviceId, otherwise the toUserId. It is read by the menu grid, PopShowChange
	 * and the onStart refresh.
	 */
	private String id;

	/**
	 * Type of the selected entry. "1" takes the device paths (deviceId, menuDate, status icons)
	 * and "2" takes menuPhoneDate in PopShowChange.
	 */
	private String type;
	private String icon;

	/**
	 * Geocoder对象可以将地址转换为经纬度， 也可以将经纬度转化为地址。
	 */
	Geocoder geocoder;

	/**
	 * Battery text appended to each position message: percentage with two decimals, left padded
	 * with zeros to six characters. For example, level 57 of scale 100 gives 57.0, which formats
	 * as "57.00" and pads to "057.00". It holds "0.0" until the first battery broadcast arrives.
	 */
	String batteryText = "0.0";

	/**
	 * True while the ll_group list is slid in; iv_heart flips it each time it plays the slide in
	 * or slide out animation.
	 */
	private Boolean offon = true;
	private Boolean isExecute = true;

	/**
	 * The same list object as STContext.getInst().googleMapGpsList, so clearing or refilling it
	 * here changes that shared state. Each entry carries its marker and the last LatLng drawn for
	 * it.
	 */
	private List<GoogleMapGpsBean> mapGpsList = STContext.getInst().googleMapGpsList;

	/**
	 * Time of the latest MessageBoxEvent; its position query measures the time window from the
	 * moment the event arrives.
	 */
	String nowTime = System.currentTimeMillis() + "";

	private List<MenuBean> menuBeanList = new ArrayList<MenuBean>();

	/**
	 * The nine constants below are compared with MenuBean.menuType in the grid click switch. They
	 * must equal the MainMenuFlag flags that menuDate and menuPhoneDate store, or the clicks fall
	 * through to default.
	 */
	private final int QQPB = 1;

	private final int YYLT = 2;

	private final int LSGJ = 3;

	private final int YXTJ = 4;

	private final int AQQY = 5;

	private final int WXTS = 6;

	private final int SBSZ = 7;

	private final int SDSX = 8;

	private final int GRSZ = 9;

	SupportMapFragment mapFragment;

	private Marker marker;

	private String gpsId;

	/**
	 * Key for message box counts, set in PopShowChange. For type "1" it is the entry's phone when
	 * deviceVersion is "1" and the device imei otherwise; for other types it is the entry's phone.
	 */
	private String userPhone;

	private YoYo.YoYoString rope;

	/**
	 * 1 when the selected entry counted as online in PopShowChange, 0 otherwise. onStart refreshes
	 * the status icons only when it is 1 and the type is "1".
	 */
	int inLine = 0;

	/**
	 * Becomes false in onCreate when Play services license info is null or availability is not
	 * SUCCESS. onStart and onStop then skip all client work, the list and menu refresh, and the
	 * GPS request.
	 */
	private boolean connect_state = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_google);
		// Registration lets the onEventMainThread methods below receive events; the matching
		// unregister is in onDestroy.
		EventBus.getDefault().register(this);
		mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fg_map);
		// The map is delivered later to onMapReady, and mMap stays null until then.
		mapFragment.getMapAsync(this);

		// 底部图标初始化
		iv_heart = (ImageView) findViewById(R.id.iv_heart);
		iv_heart.setBackgroundResource(R.drawable.home_list);
		iv_heart.setOnClickListener(this);

		iv_add = (ImageView) findViewById(R.id.iv_add);
		iv_add.setOnClickListener(this);

		ll_personal_ceneter = (LinearLayout) findViewById(R.id.ll_personal_center);
		ll_personal_ceneter.setOnClickListener(this);
		// Badge drawn on the personal center entry; setBadgeView shows or hides it from the
		// message count.
		badgeView = new BadgeView(this, ll_personal_ceneter);

		ImageView iv_icon = (ImageView) findViewById(R.id.iv_icon);
		String mIcon = STContext.getInst().getUser().getIcon();
		ImageLoader.getInstance().displayImage(mIcon, iv_icon, AppContext.getInst().optionsRound);

		// 对应布局的初始化
		intiView();

		//判断推送是否成功
		handler.post(updateThread);

		// 获取LayoutInflater对象
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 引入弹出视图的XML布局
		View contentView = inflater.inflate(R.layout.popupwindow_add_device, null);

		// 设置pop的属性
		pop = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(this.getResources()
				.getDrawable(R.drawable.popwindow_border));
		// Outside touch plus focus let a tap outside the popup or the back key close it; the
		// background drawable set just above is what makes outside touches register on older
		// platforms.
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);

		LinearLayout ll_scan_add, ll_hand_move_add;

		ll_scan_add = (LinearLayout) contentView.findViewById(R.id.ll_scan_add);

		ll_hand_move_add = (LinearLayout) contentView.findViewById(R.id.ll_hand_move_add);

		ll_scan_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), CaptureActivity.class);
				// CLEAR_TOP reuses an existing capture screen in the task instead of stacking a
				// second one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		ll_hand_move_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), BindCareKeyActivity.class);
				startActivity(intent);
			}
		});
		// Requests the user's device list, with mflag "1". The list itself is read back from
		// MyDatabase in deviceListGps when a DeviceListEvent arrives.
		device_queryUserDeviceBean dqudb = new device_queryUserDeviceBean();
		dqudb.userId = STContext.getInst().getUser().getUserId();
		dqudb.mflag = "1";
		BusinessManager.getInst().sendDevice_queryUserDevice(dqudb);
		// Two gates decide connect_state: a null license string, or any availability code other
		// than SUCCESS, disables the map client paths.
		if (GoogleApiAvailability.getInstance().getOpenSourceSoftwareLicenseInfo(this) == null) {
			connect_state = false;
		} else {
			int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
			if (errorCode != ConnectionResult.SUCCESS) {
				connect_state = false;
			} else {
				if (client == null) {
					client = new GoogleApiClient.Builder(this)
							.addConnectionCallbacks(this)
							.addOnConnectionFailedListener(this)
							.addApi(LocationServices.API)
							.addApi(AppIndex.API).build();
				}
				// createLocationRequest passes client to the settings check, so it must run after
				// the client is built here.
				createLocationRequest();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Closes the add-device popup when returning from the capture or bind screen it launched.
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (connect_state) {
			// Connecting leads to onConnected, which centres the camera and starts location
			// updates.
			client.connect();
			setBadgeView();
			adapter.notifyDataSetChanged();
			BusinessManager.getInst().sendGps();
			AppIndex.AppIndexApi.start(client, getIndexApiAction());
			// Refreshes the battery, signal and state icons for a selected online device when the
			// screen comes back.
			if (inLine == 1 && TextUtils.equals(type, "1")) {
				if (!TextUtils.isEmpty(id)) {
					getStateInfo(type, id);
				}
			}
			if (userPhone != null) {
				// Writes 0 for the selected key via updateMessageBox before refresh() below reads
				// the count for that key again.
				MyDatabase.getInst().updateMessageBox(userPhone, 0);
			}

			if (menuAdapter != null && !TextUtils.isEmpty(userPhone)) {
				refresh();
			}

			if (inLine == 1 && TextUtils.equals(type, "1")) {
				if (!TextUtils.isEmpty(id)) {
					getStateInfo(type, id);
				}
			}
			// Hides the detail panel when the selected record has no remark.
			if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(id)) {
				UserDeviceBean uBean = MyDatabase.getInst().getDeviceBeans(type, id);
				if (uBean.remark == null) {
					ll_google_have_more.setVisibility(View.GONE);
				}

			}
		}
	}

	@Override
	protected void onStop() {
		// The client is disconnected before super.onStop, and the index action is ended after it;
		// both are skipped without Play services.
		if (connect_state) {
			client.disconnect();
		}
		super.onStop();
		if (connect_state) {
			AppIndex.AppIndexApi.end(client, getIndexApiAction());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate so no further events reach a destroyed
		// activity; the push registration poll stops with it.
		EventBus.getDefault().unregister(this);
		handler.removeCallbacks(updateThread);
	}

	/**
	 * 主页内定位界面初始化
	 */
	@SuppressWarnings("deprecation")
	public void intiView() {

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

		gv_google_menu = (GridView) findViewById(R.id.gv_google_menu);
		near = (TextView) findViewById(R.id.near);
		// The adapter holds menuBeanList itself. menuDate and menuPhoneDate clear and refill that
		// same list, and refresh() pushes it again with a badge count.
		menuAdapter = new MenuAdapter(this, menuBeanList);
		gv_google_menu.setAdapter(menuAdapter);
		gv_google_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long rowId) {

				MenuBean bean = (MenuBean) parent.getItemAtPosition(position);

				// Each case acts on the selected type and id. Cases that check menuIcon run only
				// when the item shows its normal icon; the gray variants set by PopShowChange or
				// menuPhoneDate turn the item into a no-op.
				switch (bean.menuType) {
				case QQPB:
					if (bean.menuIcon == R.mipmap.home_accompany) {
						// Requests accompany state "0" for the selected id; the reply is handled
						// in onEventMainThread(DeviceChageAccompanyStateEvent).
						BusinessManager.getInst().sendDeviceChageAccompanyState(
								id, "0");
					}
					break;

				case YYLT:
					UserDeviceBean voiceDevice = MyDatabase.getInst()
							.getDeviceBeans(type, id);
					Intent intent = new Intent();
					intent.putExtra("userPhone", userPhone);
					intent.putExtra("icon", icon);
					intent.putExtra("type", type);
					intent.putExtra("imei", voiceDevice.imei);
					intent.putExtra("remark", voiceDevice.remark);
					intent.setClass(MainGoogleActivity.this,
							VoiceChatActivity.class);
					startActivity(intent);
					break;

				case LSGJ:
					Intent lishiIntent = new Intent(MainGoogleActivity.this,
							HistoricalLocusGoogleActivity.class);
					lishiIntent.putExtra("type", type);
					lishiIntent.putExtra("id", id);
					lishiIntent.putExtra("icon", icon);
					UserDeviceBean uDeviceBean = MyDatabase.getInst().getDeviceBeans(type, id);
					lishiIntent.putExtra("userPhone", userPhone);
					lishiIntent.putExtra("remark", uDeviceBean.remark);
					startActivity(lishiIntent);
					break;

				case YXTJ:
					if (bean.menuIcon == R.mipmap.home_photo) {
						ImagePicker picker = ImagePicker.getInstance();
						// Allows up to nine images; the picker result returns with request code
						// 100.
						picker.setSelectLimit(9);
						Intent pickerIntent = new Intent(
								MainGoogleActivity.this,
								ImageGridActivity.class);
						startActivityForResult(pickerIntent, 100);
					}
					break;

				case AQQY:
					if (bean.menuIcon == R.mipmap.home_saferegion) {
						Intent regionIntent = new Intent();
						regionIntent.putExtra("type", type);
						regionIntent.putExtra("id", id);
						regionIntent.putExtra("sendFrom", "MainActivity");
						regionIntent.setClass(MainGoogleActivity.this,
								CommonLocationGoogleActivity.class);
						// Started for a result with request code 7.
						startActivityForResult(regionIntent, 7);
					}
					break;

				case WXTS:
					if (bean.menuIcon == R.mipmap.home_remind) {
						Intent remindIntent = new Intent();
						remindIntent.putExtra("type", type);
						remindIntent.putExtra("id", id);
						remindIntent.putExtra("sendFrom", "MainActivity");
						remindIntent.setClass(MainGoogleActivity.this, RemindSettingActivity.class);
						startActivity(remindIntent);
					}
					break;

				case SBSZ:
					UserDeviceBean uDeviceB = MyDatabase.getInst().getDeviceBeans(type,id);
					Intent settingIntent = new Intent();
					settingIntent.putExtra("type", type);
					settingIntent.putExtra("id", id);
					settingIntent.putExtra("userDeviceId", uDeviceB.userDeviceId);
					settingIntent.putExtra("remark", uDeviceB.remark);
					settingIntent.setClass(MainGoogleActivity.this, DeviceSettingActivity.class);
					startActivity(settingIntent);
					break;

				case SDSX:
					// Passes the selected id as both of the first two arguments, with "1" as the
					// last.
					BusinessManager.getInst().sendLastGps(id,id,type,"1");
					break;

				case GRSZ:
					Intent messIntent = new Intent();
					messIntent.setClass(MainGoogleActivity.this, MessActivity.class);
					startActivity(messIntent);
					break;

				default:
					break;
				}

			}
		});

		//获取当前电量
		batteryLevelReceiver = new BroadcastReceiver() {
			// Unregisters itself on its first delivery. Because ACTION_BATTERY_CHANGED is sticky,
			// registration delivers the current value at once, so batteryText is computed once per call
			// to intiView.
			public void onReceive(Context context, Intent intent) {
				context.unregisterReceiver(this);
				double rawlevel = intent.getIntExtra("level", -1);
				double rawscale = intent.getIntExtra("scale", -1);

				Double level = 0.0;
				// Missing extras come back as -1 and a zero scale would divide by zero; both leave
				// level at 0.0. Since "#.00" prints no integer digit for zero, that formats as
				// ".00" and pads to "000.00".
				if (rawlevel >= 0 && rawscale > 0) {
					level = (rawlevel * 100) / rawscale;
				}
				DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
				batteryText = df.format(level);
				batteryText = StringUtils.leftPad(batteryText, 6, "0");
			}
		};

		IntentFilter batteryLevelFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryLevelReceiver, batteryLevelFilter);

		// 初始化定位界面listview
		lv_care = (ListView) findViewById(R.id.lv_care);

		iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
		iv_refresh.setOnClickListener(this);

		ll_group = (LinearLayout) findViewById(R.id.ll_group);
		ll_notice = (LinearLayout) findViewById(R.id.ll_notice);
		tv_notice = (TextView) findViewById(R.id.tv_notice);

		include_titlebar = findViewById(R.id.include1);
		lv_care = (ListView) findViewById(R.id.lv_care);
		ll_group = (LinearLayout) findViewById(R.id.ll_group);
		// The list adapter starts on the empty deviceList and is refilled through adapter.refresh
		// when events arrive.
		adapter = new MapCareListAdapter(this, deviceList);

		lv_care.setAdapter(adapter);
		lv_care.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long rowId) {
				UserDeviceBean bean = ((UserDeviceBean) parent
						.getItemAtPosition(position));

				GoogleMapGpsBean mapBean = null;
				// Matches on type and on either the toUserId or the deviceId. If several entries
				// match, the last one wins.
				for (GoogleMapGpsBean mgs : mapGpsList) {
					if (TextUtils.equals(mgs.type, bean.type)
							&& (TextUtils.equals(mgs.id, bean.toUserId) ||
							TextUtils.equals(mgs.id, bean.deviceId))) {
						mapBean = mgs;
					}
				}
				// A flagged row is hidden: its marker is removed, the flag cleared and persisted.
				// An unflagged row centres the camera on its last position, loads its marker, and
				// persists the flag as set; a row with no map entry yet only persists the flag.
				if (bean.isflag == true) {
					if (mapBean != null && mapBean.marker != null) {
						mapBean.marker.remove();
					}
					deviceList.get(position).isflag = false;
					// The stored key follows the same rule as deviceListGps: deviceId for type
					// "1", toUserId otherwise.
					MyDatabase.getInst().updateRegion(false, bean.type, TextUtils.equals("1", bean.type) ? bean.deviceId : bean.toUserId);
				} else {
					if (mapBean != null && mapBean.lastLatLng != null) {
						mMap.moveCamera(CameraUpdateFactory.newLatLng(mapBean.lastLatLng));
					}
					GetDataTask gd = new GetDataTask();
					gd.execute(bean.type, TextUtils.equals("1", bean.type) ? bean.deviceId : bean.toUserId);
					deviceList.get(position).isflag = true;
					MyDatabase.getInst().updateRegion(true, bean.type, TextUtils.equals("1", bean.type) ? bean.deviceId : bean.toUserId);
				}

				// Redraws rows so each one's visible state matches its new isflag value.
				adapter.notifyDataSetChanged();
			}
		});
	}

	//服务器返回设备列表根据BEANList显示相应地点
	private void deviceListGps() {
		// Rebuilds from MyDatabase. All old markers are removed before the shared list is cleared,
		// so no marker is left on the map without an entry. Then one entry with no marker is
		// created per device.
		deviceList = MyDatabase.getInst().getDeviceList();
		adapter.refresh(deviceList);
		for (GoogleMapGpsBean bean : mapGpsList) {
			if (bean != null && bean.marker != null) {
				bean.marker.remove();
			}
		}
		mapGpsList.clear();
		for (UserDeviceBean bean : deviceList) {
			GoogleMapGpsBean mgb = new GoogleMapGpsBean();
			mgb.type = bean.type;
			mgb.userPhone = bean.phone;
			mgb.icon = bean.deviceIcon;
			mgb.locationRate = bean.locationRate;
			mgb.id = TextUtils.equals("1", bean.type) ? bean.deviceId : bean.toUserId;
			mgb.imei = bean.imei;
			mapGpsList.add(mgb);
			// Only rows whose stored isflag is true get a position lookup and a marker.
			if (bean.isflag == true) {
				GetDataTask gd = new GetDataTask();
				gd.execute(bean.type, TextUtils.equals("1", bean.type) ? bean.deviceId : bean.toUserId);
			}
		}
		// The list panel is hidden entirely when there are no devices.
		if (deviceList.size() == 0) {
			ll_group.setVisibility(View.GONE);
		} else {
			ll_group.setVisibility(View.VISIBLE);
		}
	}

	//马克初始化显示位置
	private class GetDataTask extends AsyncTask<String, Void, LatLng> {

		/**
		 * type and id are copied from the execute arguments in doInBackground, so onPostExecute
		 * can find the matching entries; AsyncTask makes those writes visible to the UI thread.
		 */
		String type;

		String id;

		@Override
		protected LatLng doInBackground(String... params) {
			type = params[0];
			id = params[1];
			// Looks up the entry's stored position; a null result means no marker is drawn.
			return MyDatabase.getInst().getPositionGoogle(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(LatLng result) {
			// With no position, any existing marker for the entry is left as it is.
			if (result != null) {
				for (GoogleMapGpsBean bean : mapGpsList) {
					if (TextUtils.equals(bean.type, type) && TextUtils.equals(bean.id, id)) {

						// Each matching entry gets a freshly inflated view, so badges and colours
						// do not carry over between markers.
						View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_map_icon,null);
						setViewIcon(view, bean);
						if (bean.marker != null) {
							bean.marker.remove();
						}
						// The marker icon is a bitmap snapshot of the view that setViewIcon
						// prepared.
						bean.marker = mMap.addMarker(new MarkerOptions().position(result).icon(
								BitmapDescriptorFactory.fromBitmap(convertViewToBitmap(view))));
						// Stored so a list tap can move the camera and onMarkerClick can geocode
						// without another database read.
						bean.lastLatLng = result;
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	//服务器返回相应设备头像并获取相应设备最后位置
	public void setViewIcon(View view, GoogleMapGpsBean bean) {
		// Prepares one marker view for an entry: avatar, dot and frame colour from recent position
		// count, and an unread badge. It also sets the entry's latestInfo flag, which
		// PopShowChange uses to decide online or offline.
		ImageView img = (ImageView) view.findViewById(R.id.imageView1);
		ImageLoader.getInstance().displayImage(bean.icon, img, AppContext.getInst().optionsRound);

		ImageView iv_dian = (ImageView) view.findViewById(R.id.iv_dian);
		RelativeLayout rl_maphead = (RelativeLayout) view.findViewById(R.id.rl_maphead);

		// The window start is now minus twice locationRate, but never less than 10*60*1000. For
		// example, rate "400000" gives 800000, which beats 600000, so 800000 is used; rate
		// "200000" gives 400000, so 600000 is used.
		String begin;
		if (!TextUtils.isEmpty(bean.locationRate)) {
			if (Integer.parseInt(bean.locationRate) * 2 > 10 * 60 * 1000) {
				begin = DateUtil.getminusTimeTwo(System.currentTimeMillis() + "", Integer.parseInt(bean.locationRate) * 2);
			} else {
				begin = DateUtil.getminusTimeTwo(System.currentTimeMillis() + "", 10 * 60 * 1000);
			}
		} else {
			// Without a locationRate, the start comes from getminusTime with 15 instead.
			begin = DateUtil.getminusTime(System.currentTimeMillis() + "", 15);
		}

		int countGps = MyDatabase.getInst().getPositionCount(bean.type, bean.id,begin,System.currentTimeMillis() + "");
		// Only a type "1" entry with no positions in the window counts as not latest; every other
		// type is always treated as latest.
		if (countGps == 0 && bean.type.equals("1")) {
			bean.latestInfo = false;
		} else {
			bean.latestInfo = true;
		}

		// Gray dot and frame unless positions exist in the window; type "2" entries always get the
		// normal colours.
		if (countGps <= 0 && !bean.type.equals("2")) {
			iv_dian.setBackgroundResource(R.drawable.dot_gray);
			rl_maphead.setBackgroundResource(R.drawable.maphead_gray);
		} else {
			iv_dian.setBackgroundResource(R.drawable.dot);
			rl_maphead.setBackgroundResource(R.drawable.maphead);
		}

		int count = 0;
		// For type "1", the count is keyed by phone when deviceVersion is "1" and by imei
		// otherwise; a record without an imei keeps count 0. Other types are keyed by the entry's
		// phone.
		if (TextUtils.equals(bean.type, "1")) {
			UserDeviceBean uDeviceBean = MyDatabase.getInst().getDeviceBeans(
					bean.type, bean.id);
			if (uDeviceBean.imei != null) {
				if(uDeviceBean.deviceVersion.equals("1")){
					count = MyDatabase.getInst().getMessageBox(uDeviceBean.phone);
				}else{
					count = MyDatabase.getInst().getMessageBox(uDeviceBean.imei);
				}
			}
		} else {
			count = MyDatabase.getInst().getMessageBox(bean.userPhone);
		}
		TextView text = (TextView) view.findViewById(R.id.tv_badge);
		// The badge shows the count and is hidden when the count is zero.
		if (count > 0) {
			text.setText(count + "");
		} else {
			text.setVisibility(View.GONE);
		}
	}

	public void onEventMainThread(DeviceListEvent event) {
		// A full list reply rebuilds every marker through deviceListGps.
		deviceListGps();
		closeRoundProcessDialog();
	}

	public void onEventMainThread(DeviceListRefreshEvent event) {
		closeRoundProcessDialog();
		// A refresh reply only reloads the list rows; markers stay as they are.
		deviceList();
	}

	private void deviceList() {
		deviceList = MyDatabase.getInst().getDeviceList();
		adapter.refresh(deviceList);
	}

	public void onEventMainThread(D01Event event) {
		// Every entry whose imei matches takes the new state and gets its marker redrawn from the
		// stored position.
		for (GoogleMapGpsBean mgb : mapGpsList) {
			if (TextUtils.equals(mgb.imei, event.imei)) {
				mgb.state = event.state;
				GetDataTask gd = new GetDataTask();
				gd.execute(mgb.type, mgb.id);
			}
		}
	}

	// 设备伴护返回
	public void onEventMainThread(DeviceChageAccompanyStateEvent event) {
		// Only replies to state "0" are handled. Code "1" opens the accompany screen for the
		// selected entry, "2" and "3" show toasts, and any other code is ignored.
		if (event.accompanyState.equals("0")) {
			switch (event.code) {
			case "1":
				Intent intent = new Intent();
				UserDeviceBean uDeviceBean = MyDatabase.getInst()
						.getDeviceBeans(type, id);
				intent.putExtra("userPhone", userPhone);
				intent.putExtra("remark", uDeviceBean.remark);
				intent.putExtra("imei", uDeviceBean.imei);
				intent.putExtra("type", type);
				intent.putExtra("id", id);
				intent.putExtra("icon", icon);
				intent.setClass(MainGoogleActivity.this,
						AccompanyGoogleActivity.class);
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

	// 通知跳转返回
	public void onEventMainThread(NoticeEvent event) {
		closeRoundProcessDialog();
		// P02 and S12 notices open a dialog unless the user opted out for that userId, as recorded
		// by showWindowDialog. Any other protocol shows the banner and plays a sound.
		if (TextUtils.equals(event.proctocol, "P02")) {
			if (TextUtils.isEmpty(STContext.getInst().notRemindP02
					.get(event.userId))) {
				showWindowDialog(event.userId, event.title, event.proctocol);
			}
		} else if (TextUtils.equals(event.proctocol, "S12")) {
			if (TextUtils.isEmpty(STContext.getInst().notRemindS12
					.get(event.userId))) {
				showWindowDialog(event.userId, event.title, event.proctocol);
			}
		} else {
			ll_notice.setVisibility(View.VISIBLE);
			tv_notice.setText(event.title);
			AudioPlayAmr.getInst().start(AudioPlayAmr.SOUND_RING,
					new OnAudioPlayListener() {
						@Override
						public void onStop() {
							// Posted to the main looper so the banner is hidden on the UI thread,
							// whichever thread calls onStop.
							Handler mainThread = new Handler(Looper.getMainLooper());
							mainThread.post(new Runnable() {
								@Override
								public void run() {
									ll_notice.setVisibility(View.GONE);
								}
							});
						}
					});
		}
	}

	// 历史数据发送至服务器至返回GPS数据
	public void onEventMainThread(GpsListEvent event) {
		closeRoundProcessDialog();
		// Redraws only rows that match the event's type and key and are currently flagged visible.
		for (UserDeviceBean bean : deviceList) {
			if (TextUtils.equals(bean.type, event.type)
					&& TextUtils.equals(event.id, TextUtils.equals("1", bean.type) ? bean.deviceId: bean.toUserId)
					&& bean.isflag == true) {
				GetDataTask gd = new GetDataTask();
				gd.execute(event.type, event.id);
			}
		}
	}

	// 退出登录的事件
	public void onEventMainThread(QuitLoginEvent event) {
		closeRoundProcessDialog();
		finish();
	}

	// 接收到接收到新消息时候调用方法
	public void onEventMainThread(MessageBoxEvent event) {
		closeRoundProcessDialog();
		// Updates the personal center badge first, then redraws the marker of the first entry
		// whose phone or imei equals the event's userId.
		setBadgeView();
		nowTime = System.currentTimeMillis() + "";
		for (GoogleMapGpsBean mgb : mapGpsList) {
			if (TextUtils.equals(mgb.userPhone, event.userId) || TextUtils.equals(mgb.imei, event.userId)) {
				// The position is taken from the window that getminusTime builds around nowTime
				// with 720 and 0.
				PositionBean mpb = MyDatabase.getInst().getPosition(
								mgb.type,
								mgb.id,
								DateUtil.getminusTime(nowTime, 720),
								DateUtil.getminusTime(nowTime, 0));
				// With no position in the window the entry's marker, if any, is left as it is; a
				// hidden entry has no marker to remove.
				if (mpb != null) {
					if (mgb.marker != null) {
						mgb.marker.remove();
					}
					LatLng ll = new LatLng(Double.parseDouble(mpb.lat), Double.parseDouble(mpb.lng));
					View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_map_icon,null);
					setViewIcon(view, mgb);
					mgb.marker = mMap.addMarker(new MarkerOptions().position(ll).icon(
									BitmapDescriptorFactory.fromBitmap(convertViewToBitmap(view))));
					mgb.lastLatLng = ll;
				}
				// The redrawn entry is persisted as visible, the rows reloaded, and the menu badge
				// recounted; break stops after that first match.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		startSendPic(this, requestCode, resultCode, data, type, gpsId, id);
	}

	/**
	 * 影像添加：图片选择器（请求码 100）选好的图片交给 SendPicActivity 上传到该条目的当前位置。
	 * 百度首页 MainActivity 共用。
	 */
	static void startSendPic(Context context, int requestCode, int resultCode, Intent data,
			String type, String gpsId, String id) {
		if (requestCode == 100 && resultCode == ImagePicker.RESULT_CODE_ITEMS) {
			Intent intent = new Intent(context, SendPicActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("images", data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS));
			intent.putExtra("gpsId", gpsId);
			intent.putExtra("deviceId", id);
			intent.putExtra("travelId", "");
			intent.putExtra("content", "");
			context.startActivity(intent);
		}
	}

	/**
	 * 初始化地图
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		// Offsets the map's controls and camera centre by 40 px from the left and 220 px from the
		// top.
		mMap.setPadding(40, 220, 0, 0);
		mMap.moveCamera(CameraUpdateFactory.zoomTo(15));
		// With neither location permission granted, the my-location layer stays off and the marker
		// and map click listeners are never attached.
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			mMap.setMyLocationEnabled(true);
			uiSettings = mMap.getUiSettings();
			uiSettings.setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示，非必需设置。
			uiSettings.setMapToolbarEnabled(false);
			mMap.setOnMarkerClickListener(this);
			mMap.setOnMapClickListener(this);
		}
	}

	UiSettings uiSettings;

	/**
	 * Measures the view with no size limits, lays it out at its measured size and returns its
	 * drawing cache as the bitmap; the view is never attached to a window.
	 */
	public static Bitmap convertViewToBitmap(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		return view.getDrawingCache();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Centres the camera on the last known location first, then subscribes this activity to
		// updates using mLocationRequest when a location permission is held.
		moveToLastPosition();
		if (ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED 
				|| ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			LocationServices.FusedLocationApi.requestLocationUpdates(client, mLocationRequest,this);
		}
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		AppContext.getInst().showToast("此设备不支持谷歌地图！");
	}

	/**
	 * Builds the ViewAction that onStart passes to AppIndex start and onStop passes to end; both
	 * must use an equal action.
	 */
	public Action getIndexApiAction() {
		Thing object = new Thing.Builder().setName("MainGoogle Page")
				.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]")).build();
		return new Action.Builder("http://schema.org/ViewAction").setObject(object)
				.setActionStatus("http://schema.org/CompletedActionStatus").build();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_add:
			if (pop.isShowing()) {
				pop.dismiss();
			} else {
				// Opens under the title bar, shifted 50 px to the right.
				pop.showAsDropDown(include_titlebar, 50, 0);
			}
			break;

		case R.id.ll_personal_center:
			Intent intent = new Intent();
			intent.setClass(this, PersonalCenterActivity.class);
			startActivity(intent);
			break;

		case R.id.iv_refresh:
			moveToLastPosition();
			break;

		case R.id.iv_heart:
			// Each tap plays the opposite one-second slide on ll_group. Showing the list while no
			// device is bound also shows a toast.
			if (offon) {
				rope = YoYo.with(Techniques.SlideOutRight).duration(1000)
						.playOn(ll_group);
				offon = false;
			} else {
				if (deviceList.size() == 0) {
					AppContext.getInst().showToast(getResources().getString(R.string.no_device_bind));
				}

				rope = YoYo.with(Techniques.SlideInRight).duration(1000)
						.playOn(ll_group);
				offon = true;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Time of the last back press that showed the exit toast; 0 means none yet.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// A second back press within 2000 ms of the toast exits. For example, presses at 0 ms
			// and 1500 ms exit, while presses at 0 ms and 2500 ms just show the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.exit), Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				// Ends the process after finishing, so in-memory state such as STContext is
				// dropped.
				System.exit(0);
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Entries are matched by comparing marker position text. When several entries share a
		// position, each one refills the panel, and the last match decides id and type.
		for (GoogleMapGpsBean googleMapGpsBean : mapGpsList) {
			if (googleMapGpsBean.marker != null
					&& TextUtils.equals(googleMapGpsBean.marker.getPosition().toString(), marker.getPosition().toString())) {
				id = googleMapGpsBean.id;
				type = googleMapGpsBean.type;
				gpsId = MyDatabase.getInst().getGpsId(type, id);
				ll_google_have_more.setVisibility(View.VISIBLE);
				try {
					// Asks for one address in Chinese and shows the line before the last one (the only
					// line when there is one). An empty result or an IOException clears the text and
					// hides the near label.
					geocoder = new Geocoder(this, Locale.CHINA);
					List<Address> addressList = geocoder.getFromLocation(googleMapGpsBean.lastLatLng.latitude, googleMapGpsBean.lastLatLng.longitude, 1);
					if (addressList.size() > 0) {
						Address address = addressList.get(0);
						tv_google_location.setText(address.getAddressLine(Math.max(0, address.getMaxAddressLineIndex() - 1)));
						near.setVisibility(View.VISIBLE);
					} else {
						tv_google_location.setText("");
						near.setVisibility(View.GONE);
					}
				} catch (IOException e) {
					e.printStackTrace();
					tv_google_location.setText("");
					near.setVisibility(View.GONE);
				}
				PopShowChange();
			}
		}
		for (GoogleMapGpsBean mgb : mapGpsList) {
			if (TextUtils.equals(mgb.type, type) && TextUtils.equals(mgb.id, id)) {
				icon = mgb.icon;
			}
		}
		// Returning true consumes the click, so the map's default info window and camera move do
		// not run.
		return true;
	}

	@Override
	public void onMapClick(LatLng arg0) {
		// A tap on empty map area hides the detail panel.
		ll_google_have_more.setVisibility(View.GONE);
		mMap.setOnMapLoadedCallback(this);

	}

	@Override
	public void onMapLoaded() {
	}

	public void moveToLastPosition() {
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			// Uses the client's last fix and does not wait for a new one; a null fix only shows a
			// toast.
			location = LocationServices.FusedLocationApi.getLastLocation(client);
			if (location == null) {
				AppContext.getInst().showToast(R.string.no_position_data);
			} else {
				mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(
						location.getLatitude(), location.getLongitude())));
			}
		}

	}

	public void setBadgeView() {
		// Unread count stored under the key "xiaoxi". The badge is hidden at zero or below;
		// otherwise it shows as a small marker with blank text.
		int recordnumber = MyDatabase.getInst().getMessageBox("xiaoxi");
		if (recordnumber <= 0) {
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
	 * Asks for high accuracy fixes every 400000 ms, and accepts them as often as every 300000 ms.
	 * The settings check is sent for that request with the client built in onCreate.
	 */
	protected void createLocationRequest() {
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(400000);
		mLocationRequest.setFastestInterval(300000);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
		com.google.android.gms.common.api.PendingResult<LocationSettingsResult> result
				= LocationServices.SettingsApi.checkLocationSettings(client,builder.build());
		result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
			@Override
			public void onResult(LocationSettingsResult result) {
				final com.google.android.gms.common.api.Status status = result.getStatus();
				switch (status.getStatusCode()) {
				default:
					break;
				}
			}
		});
	}

	/**
	 * 位置变化时更新自身标记并将位置推送至服务器
	 */
	@Override
	public void onLocationChanged(Location location) {
		String la = String.valueOf(location.getLatitude());
		String lo = String.valueOf(location.getLongitude());
		// Each coordinate is padded with leading zeros, or cut, to exactly 10 characters. For
		// example, "31.2304" becomes "00031.2304" and "121.4737012" becomes "121.473701".
		String latitude = StringUtils.leftPad(la, 10, "0").substring(0, 10);
		String longitude = StringUtils.leftPad(lo, 10, "0").substring(0, 10);
		String time = System.currentTimeMillis() + "";
		// The phone number is left padded with zeros to 20 characters.
		String phone = StringUtils.leftPad(STContext.getInst().getUser()
				.getUserPhone(), 20, "0");
		if (customMarker != null) {
			customMarker.remove();
		}

		LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
		View view = ((LayoutInflater) this
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_map_icon, null);
		// The own-position marker reuses the item layout without the unread badge.
		view.findViewById(R.id.tv_badge).setVisibility(View.GONE);
		String mIcon = STContext.getInst().getUser().getIcon();
		ImageView img = (ImageView) view.findViewById(R.id.imageView1);
		ImageLoader.getInstance().displayImage(mIcon, img,
				AppContext.getInst().optionsRound);
		customMarker = mMap.addMarker(new MarkerOptions()
				.position(ll)
				.icon(BitmapDescriptorFactory.fromBitmap(convertViewToBitmap(view))));

		// Message layout: "$C01", the 20-character phone, the 10-character longitude, then the
		// 10-character latitude, the millisecond time and the six-character batteryText. Longitude comes
		// before latitude.
		String data = "$C01" + phone + longitude + latitude + time+ batteryText;

		// The string is sent as bytes in the platform default charset.
		MqttSender.getInst().start(data.getBytes());
	}

	public void PopShowChange() {
		String time;
		UserDeviceBean uBean = MyDatabase.getInst().getDeviceBeans(type, id);
		// The last position time is stored as milliseconds text and parsed with Long.parseLong for
		// display.
		time = MyDatabase.getInst().getPositeonLastTime(type, id);
		tv_google_name.setText(uBean.remark);
		tv_google_last_time.setText(DateUtil.mmdd_hhmmss.format(Long.parseLong(time)));
		// A type "1" entry gets the device menu and a 4-em name, and shows the state icon row
		// unless deviceVersion is "1".
		if (type.equals("1")) {
			rope = YoYo.with(Techniques.SlideInUp).duration(1000).playOn(ll_google_have_more);
			menuDate();
			tv_google_name.setMaxEms(4);
			layout_google_state.setVisibility(View.VISIBLE);
			if (TextUtils.equals("1", uBean.deviceVersion)) {
				layout_google_state.setVisibility(View.GONE);
			}
		} else if (type.equals("2")) {
			// A type "2" entry hides the state row, allows an 18-em name and uses the eight-item
			// menu.
			rope = YoYo.with(Techniques.SlideInUp).duration(1000).playOn(ll_google_have_more);
			layout_google_state.setVisibility(View.GONE);
			tv_google_name.setMaxEms(18);
			menuPhoneDate();
		}

		for (GoogleMapGpsBean mgb : mapGpsList) {
			if (TextUtils.equals(mgb.type, type) && TextUtils.equals(mgb.id, id)) {
				if (TextUtils.equals(type, "1")) {
					UserDeviceBean bean = MyDatabase.getInst().getDeviceBeans( type, id);
					// The message key follows the same rule as the marker badge: phone for
					// deviceVersion "1", imei otherwise.
					if (TextUtils.equals("1", uBean.deviceVersion)) {
						userPhone = mgb.userPhone;
					} else {
						userPhone = bean.imei;
					}
				} else {
					userPhone = mgb.userPhone;
				}
				icon = mgb.icon;
				// latestInfo, set in setViewIcon, decides online styling. Online type "1" entries
				// also reload their state icons.
				if (mgb.latestInfo == true) {
					inLine = 1;
					tv_google_state.setText("[ 在线 ]");
					tv_google_state.setTextColor(Color.rgb(255, 140, 0));
					tv_google_last_time.setTextColor(Color.rgb(255, 140, 0));
					tv_google_location.setTextColor(Color.rgb(255, 140, 0));
					if (type.equals("1")) {
						getStateInfo(type, id);
						img_google_logo.setImageResource(R.mipmap.small_logo);
					} else {
						img_google_logo.setImageResource(R.mipmap.small_phone);
					}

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
					if (TextUtils.equals("1", type)) {
						// Eight items means menuDate added the deviceVersion "2" entry first,
						// which moves the photo item from index 3 to 4. Graying these icons makes
						// their grid clicks do nothing.
						if (menuBeanList.size() == 8) {
							menuBeanList.get(0).menuIcon = R.mipmap.home_accompany_gray;
							menuBeanList.get(4).menuIcon = R.mipmap.home_photo_gray;
						} else {
							menuBeanList.get(3).menuIcon = R.mipmap.home_photo_gray;
						}
						img_google_logo.setImageResource(R.mipmap.small_logo_gray);
					}
				}
			}
		}
		// Pushes the rebuilt or regrayed menu to the grid with the count for the new userPhone.
		refresh();
	}

	public void refresh() {
		// Reads the unread count for the current userPhone and hands both the list and the count
		// to the grid adapter.
		int count = MyDatabase.getInst().getMessageBox(userPhone);
		menuAdapter.refresh(menuBeanList, count);
	}

	public void menuDate() {
		// The list is cleared and refilled in place because menuAdapter holds this same object.
		// PopShowChange depends on this insertion order when it grays items by index.
		menuBeanList.clear();
		UserDeviceBean uDeviceBean = MyDatabase.getInst().getDeviceBeans(type, id);
		if (TextUtils.equals("2", uDeviceBean.deviceVersion)) {
			MenuBean menuBean = new MenuBean();
			menuBean.menuName = "实时聊天";
			menuBean.menuIcon = R.mipmap.home_accompany;
			menuBean.menuType = MainMenuFlag.QQPB.getFlag();
			menuBeanList.add(menuBean);
		}

		MenuBean menuBean = new MenuBean();
		menuBean.menuName = "语音信息";
		menuBean.menuIcon = R.mipmap.home_speech;
		menuBean.menuType = MainMenuFlag.YYLT.getFlag();
		menuBeanList.add(menuBean);

		MenuBean menuBean1 = new MenuBean();
		menuBean1.menuName = "手动刷新";
		menuBean1.menuIcon = R.mipmap.home_flesh;
		menuBean1.menuType = MainMenuFlag.SDSX.getFlag();
		menuBeanList.add(menuBean1);

		MenuBean menuBean2 = new MenuBean();
		menuBean2.menuName = "历史轨迹";
		menuBean2.menuIcon = R.mipmap.home_history;
		menuBean2.menuType = MainMenuFlag.LSGJ.getFlag();
		menuBeanList.add(menuBean2);

		MenuBean menuBean3 = new MenuBean();
		menuBean3.menuName = "影像添加";
		menuBean3.menuIcon = R.mipmap.home_photo;
		menuBean3.menuType = MainMenuFlag.YXTJ.getFlag();
		menuBeanList.add(menuBean3);

		MenuBean menuBean4 = new MenuBean();
		menuBean4.menuName = "安全区域";
		menuBean4.menuIcon = R.mipmap.home_saferegion;
		menuBean4.menuType = MainMenuFlag.AQQY.getFlag();
		menuBeanList.add(menuBean4);

		MenuBean menuBean5 = new MenuBean();
		menuBean5.menuName = "温馨提醒";
		menuBean5.menuIcon = R.mipmap.home_remind;
		menuBean5.menuType = MainMenuFlag.WXTS.getFlag();
		menuBeanList.add(menuBean5);

		MenuBean menuBean6 = new MenuBean();
		menuBean6.menuName = "设备设置";
		menuBean6.menuIcon = R.mipmap.home_set;
		menuBean6.menuType = MainMenuFlag.SBSZ.getFlag();
		menuBeanList.add(menuBean6);

	}

	public void menuPhoneDate() {
		// Always eight items, with the chat, photo, region and remind icons gray, so their
		// icon-checked grid cases take no action.
		menuBeanList.clear();
		MenuBean menuBean = new MenuBean();
		menuBean.menuName = "实时聊天";
		menuBean.menuIcon = R.mipmap.home_accompany_gray;
		menuBean.menuType = MainMenuFlag.QQPB.getFlag();
		menuBeanList.add(menuBean);

		MenuBean menuBean1 = new MenuBean();
		menuBean1.menuName = "语音信息";
		menuBean1.menuIcon = R.mipmap.home_speech;
		menuBean1.menuType = MainMenuFlag.YYLT.getFlag();
		menuBeanList.add(menuBean1);

		MenuBean menuBean2 = new MenuBean();
		menuBean2.menuName = "手动刷新";
		menuBean2.menuIcon = R.mipmap.home_flesh;
		menuBean2.menuType = MainMenuFlag.SDSX.getFlag();
		menuBeanList.add(menuBean2);

		MenuBean menuBean3 = new MenuBean();
		menuBean3.menuName = "历史轨迹";
		menuBean3.menuIcon = R.mipmap.home_history;
		menuBean3.menuType = MainMenuFlag.LSGJ.getFlag();
		menuBeanList.add(menuBean3);

		MenuBean menuBean4 = new MenuBean();
		menuBean4.menuName = "影像添加";
		menuBean4.menuIcon = R.mipmap.home_photo_gray;
		menuBean4.menuType = MainMenuFlag.YXTJ.getFlag();
		menuBeanList.add(menuBean4);

		MenuBean menuBean5 = new MenuBean();
		menuBean5.menuName = "安全区域";
		menuBean5.menuIcon = R.mipmap.home_saferegion_gray;
		menuBean5.menuType = MainMenuFlag.AQQY.getFlag();
		menuBeanList.add(menuBean5);

		MenuBean menuBean6 = new MenuBean();
		menuBean6.menuName = "温馨提醒";
		menuBean6.menuIcon = R.mipmap.home_remind_gray;
		menuBean6.menuType = MainMenuFlag.WXTS.getFlag();
		menuBeanList.add(menuBean6);

		MenuBean menuBean7 = new MenuBean();
		menuBean7.menuName = "手机设置";
		menuBean7.menuIcon = R.mipmap.home_set;
		menuBean7.menuType = MainMenuFlag.SBSZ.getFlag();
		menuBeanList.add(menuBean7);

	}

	//设备状态相应值和对应图片
	public void getStateInfo(String type, String id) {
		// Reads the stored signal, battery and four state values for the entry and maps each to an
		// icon. Unknown signal or volume codes leave the previous image in place.
		signalStrength = MyDatabase.getInst().getBatteryAndSignalStrength( type, id).signalStrength;
		battery = MyDatabase.getInst().getBatteryAndSignalStrength( type, id).battery;
		// The battery text is parsed as a double and truncated. For example, "72.5" becomes 72,
		// which selects the power_four icon.
		int batteryPercent = (int) (Double.parseDouble(battery));
		volume = MyDatabase.getInst().getFourInfo(type, id).volume;
		wifiState = MyDatabase.getInst().getFourInfo(type, id).wifiState;
		gpsState = MyDatabase.getInst().getFourInfo(type, id).gpsState;
		shockState = MyDatabase.getInst().getFourInfo(type, id).shockState;
		// 信号设置
		if (TextUtils.isEmpty(signalStrength)) {
			img_google_sign.setImageResource(R.drawable.sing_gray);
		} else {
			switch (signalStrength) {
			// 下面的值具体参照后台数据
			case "0":
				img_google_sign.setImageResource(R.drawable.sign_o);
				break;

			case "1":
				img_google_sign.setImageResource(R.drawable.sign_one);
				break;

			case "2":
				img_google_sign.setImageResource(R.drawable.sign_two);
				break;

			case "3":
				img_google_sign.setImageResource(R.drawable.sign_three);
				break;
			case "4":
				img_google_sign.setImageResource(R.drawable.sign_four);
				break;

			default:
				break;
			}
		}

		if (TextUtils.isEmpty(volume)) {
			img_google_volume.setImageResource(R.drawable.volume);
		} else {
			// Volume codes are two characters, so "1" matches no case while "01" does.
			switch (volume) {
			// 下面的值具体参照后台数据
			case "00":
				img_google_volume.setImageResource(R.drawable.volume_o);
				break;

			case "01":
				img_google_volume.setImageResource(R.drawable.volume_one);
				break;

			case "02":
				img_google_volume.setImageResource(R.drawable.volume_two);
				break;

			case "03":
				img_google_volume.setImageResource(R.drawable.volume_three);
				break;

			case "04":
				img_google_volume.setImageResource(R.drawable.volume_four);
				break;

			case "05":
				img_google_volume.setImageResource(R.drawable.volume_five);
				break;

			default:
				break;
			}
		}
		if (batteryPercent > 80) {
			img_google_electric.setImageResource(R.drawable.power_five);
		} else if (batteryPercent <= 80 && batteryPercent > 60) {
			img_google_electric.setImageResource(R.drawable.power_four);
		} else if (batteryPercent <= 60 && batteryPercent > 40) {
			img_google_electric.setImageResource(R.drawable.power_three);
		} else if (batteryPercent <= 40 && batteryPercent > 20) {
			img_google_electric.setImageResource(R.drawable.power_two);
		} else if (batteryPercent <= 20 && batteryPercent > 10) {
			img_google_electric.setImageResource(R.drawable.power_one);
		} else if (batteryPercent <= 10 && batteryPercent >= 0) {
			img_google_electric.setImageResource(R.drawable.power_o);
		} else {
			img_google_electric.setImageResource(R.drawable.power_gray);
		}

		if (TextUtils.isEmpty(wifiState)) {
			img_google_wifi_loca.setImageResource(R.drawable.wifi_gray);
		} else if (wifiState.equals("0")) {
			img_google_wifi_loca.setImageResource(R.drawable.wifi);
		} else {
			img_google_wifi_loca.setImageResource(R.drawable.wifi_gray);
		}

		if (TextUtils.isEmpty(gpsState)) {
			img_google_gps_loca.setImageResource(R.drawable.gps_gray);
		} else if (gpsState.equals("0")) {
			img_google_gps_loca.setImageResource(R.drawable.gps);
		} else {
			img_google_gps_loca.setImageResource(R.drawable.gps_gray);
		}

		if (TextUtils.isEmpty(shockState)) {
			img_google_shake.setImageResource(R.drawable.shock_gray);
		} else if (shockState.equals("0")) {
			img_google_shake.setImageResource(R.drawable.shock);
		} else {
			img_google_shake.setImageResource(R.drawable.shock_gray);
		}
	}

	BroadcastReceiver batteryLevelReceiver;

	/**
	 * 
	 * 判断推送是否成功
	 *
	 */
	boolean tokenOff = true;
	/**
	 * Created during field setup on the UI thread, so the runnable below always runs on the main
	 * looper.
	 */
	Handler handler = new Handler();
	Runnable updateThread = new Runnable(){
		// Polls every 500 ms until the push registration id is non-empty. It then sends one login
		// string and clears tokenOff, so later runs do nothing.
		public void run(){
			if(tokenOff){
				String device_token = UmengRegistrar.getRegistrationId(MainGoogleActivity.this);
				if(TextUtils.isEmpty(device_token)){// null
					handler.postDelayed(updateThread, 500);
				}else{// 推送成功
					tokenOff = false;
					String phone = StringUtils.leftPad(STContext.getInst()
							.getUser().getUserPhone(), 20, "0");
					try{
						String versionName = StringUtils.leftPad(AppContext
								.getInst().getVersionName(), 10, "0");
						// Layout: "$L01", the 20-character phone, "1", the decimal token length,
						// the token, then the version padded to 10. For example, a 44-character
						// token contributes "44" followed by the token.
						String data = "$L01"+phone+"1"+device_token.length()+device_token+versionName;
						MqttSender.getInst().start(data.getBytes());
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
	};

	private void showWindowDialog(final String userId,String message,final String proctocol){
		// Opt-out dialog for P02 and S12 notices. Confirming with the box checked stores the
		// userId in the matching STContext map, which the NoticeEvent handler checks before
		// showing this again.
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("温馨提示");
		ad.setMessage(message);
		ad.setIcon(R.drawable.ic_launcher);
		View v = getLayoutInflater().inflate(R.layout.reminder, null);
		final CheckBox cbox_reminder = (CheckBox) v.findViewById(R.id.cbox_reminder);

		cbox_reminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					System.out.println("true");
				} else {
					System.out.println("false");
				}
			}
		});

		ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(MainGoogleActivity.this, "确定", Toast.LENGTH_SHORT).show();
				if (cbox_reminder.isChecked()) {
					if (TextUtils.equals(proctocol, "P02")) {
						STContext.getInst().notRemindP02.put(userId, proctocol);
					} else {
						STContext.getInst().notRemindS12.put(userId, proctocol);
					}
				}
			}
		});

		ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(MainGoogleActivity.this, "取消", Toast.LENGTH_SHORT).show();
			}
		});

		ad.setView(v);
		Dialog dia = ad.create();
		// The toast window type lets the dialog be shown from an event handler as a separate
		// window layer.
		dia.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
		dia.show();
	}

}
