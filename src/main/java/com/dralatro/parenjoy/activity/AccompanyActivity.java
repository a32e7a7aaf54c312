/*
 * Shows a companion screen that combines a map tracking one device with push-to-talk voice chat to
 * that device. onCreate reads the device's identity from the launching Intent and places its
 * marker at the stored position. It then starts the phone's own location updates, loads stored
 * voice messages, and requests the device's last GPS every TIME ms through BusinessManager.
 * EventBus events arrive on the main thread, extend the track polyline and append incoming voice
 * messages. A press on the speak button records audio, and a successful recording is sent over
 * MQTT when sendFlag is still "FS".
 */
package com.dralatro.parenjoy.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.daimajia.androidanimations.library.YoYo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.adapter.VoiceAdapter;
import com.dralatro.parenjoy.bean.MapGpsBean;
import com.dralatro.parenjoy.bean.VoiceBean;
import com.dralatro.parenjoy.bean.event.ChatS10Event;
import com.dralatro.parenjoy.bean.event.DeleteDeviceEvent;
import com.dralatro.parenjoy.bean.event.DeviceChageAccompanyStateEvent;
import com.dralatro.parenjoy.bean.event.GpsListEvent;
import com.dralatro.parenjoy.bean.event.MessageBoxEvent;
import com.dralatro.parenjoy.bean.event.VoiceChatEvent;
import com.dralatro.parenjoy.mqtt.MqttSender;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.utils.AppContext;
import com.dralatro.parenjoy.utils.AudioItem;
import com.dralatro.parenjoy.utils.AudioPlayAmr;
import com.dralatro.parenjoy.utils.AudioRecord;
import com.dralatro.parenjoy.utils.DateUtil;
import com.dralatro.parenjoy.utils.MyDatabase;
import com.dralatro.parenjoy.utils.OnAudioRecorderListener;
import com.dralatro.parenjoy.utils.STBusiness;
import com.dralatro.parenjoy.utils.STContext;
import com.dralatro.parenjoy.view.VoiceProgressDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AccompanyActivity extends TitleBaseFragmentActivity
		implements View.OnClickListener, View.OnTouchListener, GestureDetector.OnGestureListener,OnAudioRecorderListener, SensorEventListener {

	private final static String TAG = "AccompanyActivity";
	private MapView bmapView;
	private ImageView iv_my_location;
	private Button btn_exit;
	private TextView tv_nick_name;
	private ImageView iv_switch_chat;
	private ListView lv_voice_chat;
	private Button bt_press_speak;
	private BaiduMap mBaiduMap;
	private String id;
	private String type;
	/**
	 * Holds this device's marker overlay, track polyline and last position; drawOverLay removes
	 * and replaces both overlays on each update.
	 */
	private MapGpsBean mapGpsbean = new MapGpsBean();
	private YoYo.YoYoString rope;
	private String icon;
	private List<VoiceBean> list = new ArrayList<VoiceBean>();
	private VoiceAdapter adapter;
	private String name;
	private String userPhone;
	private VoiceProgressDialog progressDialog = null;
	/**
	 * "FS" means send the recording when the recorder reports success, and "QX" means drop it. A
	 * press sets "FS"; onScroll, a short press, ACTION_CANCEL or a silent recorder can set "QX"
	 * before onSuccess reads it.
	 */
	private String sendFlag;
	private String imei;
	/**
	 * Copied from STContext's sendTimeMap for userPhone on each press, and only when an entry
	 * exists.
	 */
	private Long voiceSendTime = 0L;
	/**
	 * Period in ms, 20000, between requests for the device's last GPS, and also the delay before
	 * the first request.
	 */
	private int TIME = 20000;
	private MediaPlayer mediaPlayer;
	MediaPlayer _mediaPlayer = null;
	AudioManager audioManager = null;
	SensorManager _sensorManager = null;
	Sensor mProximiny = null;
	/**
	 * Latest proximity reading; onSensorChanged compares it with the sensor's maximum range.
	 */
	float f_proximiny;
	private GestureDetector gd;

	private LocationClient client;
	public BDLocationListener myLocationListener = new MyLocationListener();
	/**
	 * Grows by one point per GpsListEvent and is always redrawn as one whole polyline.
	 */
	private List<LatLng> latLngList;
	private CoordinateConverter converter;

	/**
	 * 接收推送的GPS信息  绘制点和线
	 * @param event
	 */
	public void onEventMainThread(GpsListEvent event) {
		// The event's fields are not read; the newest position comes from MyDatabase by type and
		// id, so each event appends a point even if it repeats the last one.
		LatLng latLng = MyDatabase.getInst().getPosition(type, id);
		latLngList.add(latLng);
		// Redraws the full track and moves the marker and camera to the last point.
		drawOverLay(latLngList);
	}

	/**
	 * 接收推送的语音信息  更新界面
	 * @param event
	 */
	public void onEventMainThread(VoiceChatEvent event) {
		// Every voice event opens the chat list, but only an event whose userPhone matches this
		// screen's device is appended.
		lv_voice_chat.setVisibility(View.VISIBLE);
		iv_switch_chat.setImageResource(R.drawable.accompany_pulldown2x);
		if (TextUtils.equals(event.userPhone, userPhone)) {
			VoiceBean bean = new VoiceBean();
			bean.fromToType = VoiceBean.FromToType.CHAT_TO.toString();
			bean.voiceContent = event.file;
			bean.toUserId = userPhone;
			bean.icon = icon;
			list.add(bean);
			adapter.refresh(list);
			// Selecting index getCount() scrolls the list to its newest row.
			lv_voice_chat.setSelection(lv_voice_chat.getCount());
		}
	}
	
	/**
	 * 接收推送的开关机信息
	 * @param event
	 */
	public void onEventMainThread(ChatS10Event event) {
		// The toast appears only when the event belongs to this screen's device.
		if (TextUtils.equals(event.userPhone, userPhone)) {
			AppContext.getInst().showToast(R.string.chat_device_notoff);
		}
	}
	
	/**
	 * 删除设备
	 * @param event
	 */	
	public void onEventMainThread(DeleteDeviceEvent event) {
		// The event's contents are not checked, so any device deletion closes this screen.
		finish();
	}
	
	public void onEventMainThread(DeviceChageAccompanyStateEvent event) {
		if (event.code.equals("1")) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		_sensorManager.unregisterListener(this);
		// Set back to true here, matching the false set in onCreate while the screen is open.
		STContext.getInst().notRemain = true;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// mrunnable reposts itself on every run, so it keeps requesting GPS after the screen is
		// gone unless it is removed here; the level poll is removed for the same reason.
		mhandler.removeCallbacks(mrunnable);
		handler.removeCallbacks(runnable);
		client.stop();
		bmapView.onDestroy();
		// Reports the device's accompany state to BusinessManager with code "1" as the screen
		// closes.
		BusinessManager.getInst().sendDeviceChageAccompanyState(id, "1");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accompany);
		EventBus.getDefault().register(this);
		STContext.getInst().notRemain = false;

		bmapView = (MapView) findViewById(R.id.bmapView);
		iv_my_location = (ImageView) findViewById(R.id.iv_my_location);
		btn_exit = (Button) findViewById(R.id.btn_exit);
		tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);
		iv_switch_chat = (ImageView) findViewById(R.id.iv_switch_chat);
		lv_voice_chat = (ListView) findViewById(R.id.lv_voice_chat);
		bt_press_speak = (Button) findViewById(R.id.bt_press_speak);
		// Created before getDeviceInfo and before any GpsListEvent can arrive, because both paths
		// use it.
		latLngList = new ArrayList<LatLng>();
		
		converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);

		bmapView.showZoomControls(false);
		bmapView.setScaleControlPosition(new Point(0, 0));
		iv_my_location.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
		iv_switch_chat.setOnClickListener(this);
		initActionBar(getWindow().getDecorView(), getString(R.string.accompany), -1, -1, -1);

		mBaiduMap = bmapView.getMap();
		// Starts at zoom level 19, which shows street detail around the device.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(19));
		// 开启定位
		mBaiduMap.setMyLocationEnabled(true);
		
		client = new LocationClient(this);
		client.registerLocationListener(myLocationListener);
		LocationClientOption locationOption = new LocationClientOption();
		locationOption.setOpenGps(true);
		// bd09ll is the coordinate type the Baidu map draws in, so the location callback can pass
		// latitude and longitude to the map unchanged.
		locationOption.setCoorType("bd09ll");
		// The user's location rate is read as milliseconds between fixes; an empty value falls
		// back to 300000 ms (5 minutes), and a non-numeric value makes parseInt throw.
		if (TextUtils.isEmpty(STContext.getInst().getUser().getLocationRate())) {
			locationOption.setScanSpan(60 * 5 * 1000);
		} else {
			locationOption.setScanSpan(Integer.parseInt(STContext.getInst().getUser().getLocationRate()));
		}
		client.setLocOption(locationOption);
		client.start();

		// Must run after mBaiduMap is set, because it adds the marker, and before
		// integrateVoiceChat, which reads name, userPhone and icon.
		getDeviceInfo();
		integrateVoiceChat();
		
		AudioPlayAmr.getInst().start(AudioPlayAmr.SOUND_RING, null);
		// The first GPS request goes out 20 s after opening; mrunnable then repeats itself every
		// TIME ms.
		mhandler.postDelayed(mrunnable, TIME);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// _sensorManager and mProximiny are assigned in integrateVoiceChat during onCreate, which
		// the lifecycle runs before onResume.
		_sensorManager.registerListener(this, mProximiny, SensorManager.SENSOR_DELAY_NORMAL);
	}

	private void integrateVoiceChat() {
		// Without a remark extra, the title falls back to the generic voice chat string.
		if (TextUtils.isEmpty(name)) {
			tv_nick_name.setText(getString(R.string.voice_chat));
		} else {
			tv_nick_name.setText(name);
		}
		MediaRecorder recorder = new MediaRecorder();
		recorder.release();
		// Loads the stored conversation for this device before the adapter is built, so the
		// history shows on open.
		list.addAll(MyDatabase.getInst().getMessageList(userPhone));
		adapter = new VoiceAdapter(this, list, icon);
		lv_voice_chat.setAdapter(adapter);
		bt_press_speak.setOnTouchListener(this);
		gd = new GestureDetector(this, this);
		// With long press off, onScroll is the only gesture callback that changes anything; the
		// others return false or do nothing.
		gd.setIsLongpressEnabled(false);
		// Sets the message-box value for userPhone to 0, then posts MessageBoxEvent so subscribers
		// can pick up the change.
		MyDatabase.getInst().updateMessageBox(userPhone, 0);
		EventBus.getDefault().post(new MessageBoxEvent(userPhone));

		lv_voice_chat.setSelection(lv_voice_chat.getCount());

		_sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mProximiny = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
	}

	private void getDeviceInfo() {
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		type = intent.getStringExtra("type");
		icon = intent.getStringExtra("icon");
		name = intent.getStringExtra("remark");
		userPhone = intent.getStringExtra("userPhone");
		// imei is the destination that onSuccess pads into each outgoing voice frame.
		imei = getIntent().getStringExtra("imei");
		
		mapGpsbean.id = id;
		mapGpsbean.type = type;
		mapGpsbean.icon = icon;
		// The initial marker and camera position come from the last position MyDatabase stored for
		// this device.
		LatLng latLng = MyDatabase.getInst().getPosition(type, id);

		// 动态加载布局文件
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_map_icon, null);
		// The marker is drawn from an inflated layout holding the device icon, with its badge
		// hidden.
		view.findViewById(R.id.tv_badge).setVisibility(View.GONE);
		ImageLoader.getInstance().displayImage(icon, (ImageView) view.findViewById(R.id.imageView1),
				AppContext.getInst().optionsRound);

		// 构建Marker图标
		Bundle bun = new Bundle();
		// Attaches the device's type and id to the marker as extra info.
		bun.putString("type", type);
		bun.putString("id", id);
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(latLng).icon(bitmap).extraInfo(bun);
		// 在地图上添加Marker，并显示
		mapGpsbean.overlayIcon = mBaiduMap.addOverlay(option);

		// drawOverLay later replaces lastLatlng and overlayIcon with the newest track point.
		mapGpsbean.lastLatlng = latLng;
		
		MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newLatLng(latLng);
		mBaiduMap.animateMapStatus(statusUpdate);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_my_location:
			// myLatLng stays null until the first location callback, so an early tap only shows a
			// toast.
			if (myLatLng != null) {
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(myLatLng));
			} else {
				AppContext.getInst().showToast("定位失败");
			}
			break;
		case R.id.btn_exit:
			exitDialog();
			break;
		case R.id.iv_switch_chat:
			// Toggles the chat list and swaps the arrow image to match its state.
			if (lv_voice_chat.getVisibility() == View.VISIBLE) {
				lv_voice_chat.setVisibility(View.GONE);
				iv_switch_chat.setImageResource(R.drawable.accompany_pullup2x);
			} else {
				lv_voice_chat.setVisibility(View.VISIBLE);
				iv_switch_chat.setImageResource(R.drawable.accompany_pulldown2x);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super is not called for the back key, so the confirm dialog replaces the default close.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitDialog();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onUserLeaveHint() {
		// Leaving for another app or the home screen finishes the activity, which runs the
		// onDestroy cleanup.
		finish();
		super.onUserLeaveHint();
	}

	/**
	 * The dialog cannot be cancelled, so only its buttons dismiss it; only the positive button
	 * finishes the screen.
	 */
	private void exitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setMessage("您是否确定退出陪伴模式");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppContext.getInst().showToast("退出陪伴模式");
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create();
		builder.setCancelable(false);
		builder.show();
	}

	@Override
	public void onLeftButtonClick() {
	}

	@Override
	public void onRight1ButtonClick() {
	}

	@Override
	public void onRight2ButtonClick() {
	}

	long mDownTime;

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Hold-to-talk: ACTION_DOWN starts recording and the timers, and ACTION_UP or
		// ACTION_CANCEL stop them; sendFlag decides whether the result is sent.
		switch (motionEvent.getAction()) {
		// sendFlag标识发送或取消
		case MotionEvent.ACTION_DOWN:
			lv_voice_chat.setVisibility(View.VISIBLE);
			iv_switch_chat.setImageResource(R.drawable.accompany_pulldown2x);
			Log.d(TAG, "按下");
			if (STContext.getInst().sendTimeMap.get(userPhone) != null) {
				voiceSendTime = STContext.getInst().sendTimeMap.get(userPhone);
			}
			sendFlag = "FS";
			// mDownTime sets the 1-second minimum checked both here on release and again in
			// onSuccess.
			mDownTime = System.currentTimeMillis();
			try {
				// An IllegalStateException is taken as missing record permission; the break skips
				// the dialog, the level poll and the 15-second counter.
				AudioRecord.getInst().start(this);
			} catch (IllegalStateException e) {
				AskForPermission("录音", 1);
				break;
			}
			// Starts the level polling afresh for this press.
			handler.removeCallbacks(runnable);
			SPACE = 100;
			// The first level poll runs at press time; getVocNum then schedules the following
			// polls.
			getVocNum();
			bt_press_speak.setBackgroundResource(R.drawable.mic3x_enter);
			startProgressDialog(R.drawable.progress_round);
			counTask = new CounTask();
			// The task resets count to 0 itself and is its only writer.
			counTask.execute();
			break;
		case MotionEvent.ACTION_UP:
			// 松手即结束本次的15秒计时，免得它停掉下一段录音
			if (counTask != null) {
				counTask.cancel(true);
			}
			Log.d(TAG, "抬起");
			stopProgressDialog();
			// For example, a release 600 ms after the press sets "QX" and shows a toast, so
			// onSuccess drops the recording.
			if (!sendFlag.equals("QX") && (System.currentTimeMillis() - mDownTime < 1000)) {
				sendFlag = "QX";
				AppContext.getInst().showToast("录音小于1秒");
				try {
					AudioRecord.getInst().stop();
				} catch (IllegalStateException e) {
					break;
				}
			}

			try {
				AudioRecord.getInst().stop();
			} catch (IllegalStateException e) {
				break;
			}
			
			bt_press_speak.setBackgroundResource(R.drawable.mic3x);
			break;

		// A cancelled gesture stops the recorder and marks the recording "QX", so it is never
		// sent.
		case MotionEvent.ACTION_CANCEL:
			if (counTask != null) {
				counTask.cancel(true);
			}
			try {
				AudioRecord.getInst().stop();
			} catch (IllegalStateException e) {
				break;
			}
			
			sendFlag = "QX";
			stopProgressDialog();
			bt_press_speak.setBackgroundResource(R.drawable.mic3x);
			break;
		}
		// Every event is also fed to the gesture detector, so drags reach onScroll; the detector's
		// return value becomes the touch result.
		return gd.onTouchEvent(motionEvent);
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float arg2, float arg3) {
		// e1 is the press, so an upward drag of more than 100 px cancels. For example, a press at
		// y=800 dragged to y=650 gives 150, which sets "QX"; moving back within 100 px restores
		// "FS".
		if ((e1.getY() - e2.getY()) > 100) {
			if (progressDialog != null) {
				progressDialog.setBackground(R.drawable.progress_round_cancel);
				progressDialog.setCancelable(false);
			}
			sendFlag = "QX";
		} else {
			if (progressDialog != null) {
				progressDialog.setBackground(R.drawable.progress_round);
				progressDialog.setCancelable(false);
			}
			sendFlag = "FS";
		}
		return false;
	}

	int count;
	private CounTask counTask;

	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		return false;
	}

	private void startProgressDialog(int background) {
		// An existing dialog is reused with its current background; the background passed in
		// applies only when a new dialog is created.
		if (progressDialog == null) {
			progressDialog = VoiceProgressDialog.createDialog(this);
			progressDialog.setBackground(background);
		}
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Nulling the field lets the next press create a fresh dialog, and keeps later level
			// or scroll updates off a dismissed one.
			progressDialog = null;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		f_proximiny = event.values[0];
		Log.v("tag", "-->  " + f_proximiny + "  |  " + mProximiny.getMaximumRange());
		// A reading equal to the maximum range means nothing is near, so audio stays in normal
		// mode; any closer reading, such as the phone held at an ear, switches to in-call mode.
		if (f_proximiny == mProximiny.getMaximumRange()) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
		} else {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSuccess(final AudioItem audioItem) {
		stopProgressDialog();
		// The recording is sent only when the flag is still "FS" and it was held for at least 1000
		// ms.
		if ("FS".equals(sendFlag) && (System.currentTimeMillis() - mDownTime >= 1000)) {
			// Both numbers are left-padded with '0' to 20 characters, so an 11-digit number gets
			// nine leading zeros; commons-lang leftPad leaves longer strings unchanged.
			String phone = StringUtils.leftPad(STContext.getInst().getUser().getUserPhone(), 20, "0");
			String toPhone = StringUtils.leftPad(imei, 20, "0");
			String voiceId = STBusiness.getInst().getFixLenthString(10);
			// The header is the fixed prefix, the 20-character sender, the 20-character receiver
			// and a 10-character voice id; the recording file's raw bytes are appended after it.
			String data = "$C18" + phone + toPhone + voiceId;
			try {
				byte[] voiceData = STBusiness.getInst().getByte(new File(audioItem.filePath));

				byte[] frame = STBusiness.getInst().byteMerger(data.getBytes(), voiceData);
				// 推送给平台
				MqttSender.getInst().start(frame);
				// 保存发送时间
				if (TextUtils.equals(getIntent().getStringExtra("type"), "1")) {
					STContext.getInst().sendTimeMap.put(userPhone, System.currentTimeMillis());
				}
			} catch (Exception e) {
				// 读取或发送失败的语音不显示、不保存
				e.printStackTrace();
				return;
			}

			// List and database updates are posted to the main looper, so they run on the UI
			// thread whichever thread calls onSuccess.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				public void run() {
					try {
						VoiceBean bean = new VoiceBean();
						bean.fromToType = VoiceBean.FromToType.CHAT_FROM.toString();
						bean.voiceContent = audioItem.filePath;
						bean.toUserId = userPhone;
						bean.time = DateUtil.getNowTime();
						list.add(bean);
						lv_voice_chat.setSelection(lv_voice_chat.getCount());
						MyDatabase.getInst().saveMessage(bean);
					} catch (NullPointerException ev) {
						return;
					}
					adapter.refresh(list);
					lv_voice_chat.setSelection(adapter.getCount());
				}
			});
		}
	}

	@Override
	public void onMessgae(int result) {
		// Whatever result the recorder reports here, this screen only closes the level dialog.
		stopProgressDialog();
	}

	@Override
	public void onDecibelsChange(final double level) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// The level maps to images: 80 or more shows 100, 70–79 shows 75, 60–69 shows 50,
				// 50–59 shows 25, and below 50 shows the base ring. For example, 72 shows 75.
				// Updates are skipped while "QX" so the cancel image stays.
				if (!"QX".equals(sendFlag) && progressDialog != null) {
					if (level >= 80) {
						progressDialog.setBackground(R.drawable.progress_round_100);
					} else if (level >= 70 && level < 80) {
						progressDialog.setBackground(R.drawable.progress_round_75);
					} else if (level >= 60 && level < 70) {
						progressDialog.setBackground(R.drawable.progress_round_50);
					} else if (level >= 50 && level < 60) {
						progressDialog.setBackground(R.drawable.progress_round_25);
					} else if (level < 50) {
						progressDialog.setBackground(R.drawable.progress_round);
					}
				}
			}
		});
	}

	/**
	 * Runs 15 one-second ticks from the start of a press; on tick 15 the recording is stopped and
	 * the dialog dismissed, so a single voice message is capped at about 15 seconds. count is set
	 * to 0 here and written by no other thread.
	 */
	class CounTask extends AsyncTask<Integer, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Integer... params) {
			count = 0;
			// Trace: count reaches 15, stops the recorder, sleeps, then reaches 16 and the loop
			// ends, so the task lives about 16 s.
			while (count <= 15 && !isCancelled()) {
				count++;
				if (count == 15) {
					try {
						AudioRecord.getInst().stop();
					} catch (IllegalStateException e) {
						// If stop throws, the loop ends without dismissing the dialog.
						break;
					}
					
					stopProgressDialog();
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 离开界面时停止距离感应并恢复扬声器模式，onResume重新注册
		_sensorManager.unregisterListener(this);
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}
	
	// 定位SDK监听函数
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			// A null fix is ignored and myLatLng keeps its previous value.
			if (bdLocation == null) {
				return;
			}
			// Uses normal mode with direction shown and the default icon, reapplied on every fix.
			mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
					MyLocationConfiguration.LocationMode.NORMAL, true, null));
			// The direction is fixed at 100 rather than taken from the fix.
			MyLocationData locData = new MyLocationData.Builder().accuracy(bdLocation.getRadius()).direction(100)
					.latitude(bdLocation.getLatitude()).longitude(bdLocation.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			// Read by the my-location button to recenter the map.
			myLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
		}

	}

	private int SPACE = 100;

	/**
	 * Polls the recorder level every SPACE ms, with SPACE growing by 100 on each call: 100, 200,
	 * 300, 400, 500. The poll that sees SPACE 600 (about 1.5 s after press) schedules no more; if
	 * it still reads zero, recording is treated as blocked: it is cancelled with "QX" and
	 * permission is requested.
	 */
	private void getVocNum() {
		int vocNum = AudioRecord.getInst().getVocNum();
		if (SPACE < 600) {
			handler.postDelayed(runnable, SPACE);
		}
		// Only the poll at SPACE 600 decides; a recorder that read nonzero earlier but reads 0 at
		// that point is still cancelled.
		if (SPACE == 600 && vocNum == 0) {
			stopProgressDialog();
			// The next press resets the back-off to 100 ms again (onTouch).
			SPACE = 100;
			sendFlag = "QX";
			AskForPermission("录音", 1);
			try {
				AudioRecord.getInst().stop();
			} catch (IllegalStateException e) {
			}
			
			bt_press_speak.setBackgroundResource(R.drawable.mic3x);
		}
		SPACE += 100;

	}

	private LatLng myLatLng;
	/**
	 * Created with the activity on the main thread, so the level polls and their dialog changes
	 * run there.
	 */
	Handler handler = new Handler();

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			getVocNum();
		}
	};

	/**
	 * The list must be non-empty, since the last element is read, and overlayIcon must already
	 * exist, as getDeviceInfo guarantees.
	 */
	public void drawOverLay(List<LatLng> list) {
		// Removing the old polyline keeps exactly one track line on the map.
		if (mapGpsbean.overlay != null) {
			mapGpsbean.overlay.remove();
		}
		OverlayOptions ooPolyline = new PolylineOptions().width(5).color(Color.rgb(243, 112, 67)).points(list);
		mapGpsbean.overlay = mBaiduMap.addOverlay(ooPolyline);
		
		// The marker is removed and rebuilt at the newest point instead of being moved.
		mapGpsbean.overlayIcon.remove();
		
		// 动态加载布局文件
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_map_icon, null);
		view.findViewById(R.id.tv_badge).setVisibility(View.GONE);
		ImageLoader.getInstance().displayImage(icon, (ImageView) view.findViewById(R.id.imageView1),
				AppContext.getInst().optionsRound);

		// 构建Marker图标
		Bundle bun = new Bundle();
		bun.putString("type", type);
		bun.putString("id", id);
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(list.get(list.size() - 1)).icon(bitmap).extraInfo(bun);
		// 在地图上添加Marker，并显示
		mapGpsbean.overlayIcon = mBaiduMap.addOverlay(option);
		mapGpsbean.lastLatlng = list.get(list.size() - 1);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(list.get(list.size() - 1));
		mBaiduMap.animateMapStatus(u);
	}
	
	/**
	 * Separate from handler, so onDestroy can stop the GPS requests and the level polls
	 * independently.
	 */
	Handler mhandler = new Handler();
	Runnable mrunnable = new Runnable() {
		
		@Override
		public void run() {
			// Reposts first, so the 20 s cycle continues until onDestroy removes it.
			mhandler.postDelayed(this, TIME);
			// Asks BusinessManager for this device's last GPS, passing id twice with "1" and "1".
			BusinessManager.getInst().sendLastGps(id, id, "1", "1");
		}
	};
	
}
