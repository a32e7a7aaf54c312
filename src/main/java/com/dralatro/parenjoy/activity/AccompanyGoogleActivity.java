/*
 * Shows one tracked device on a Google map and runs push-to-talk voice chat with its user on the
 * same screen. The map side starts from the stored position in onMapReady, adds the latest stored
 * point to latLngList on each GpsListEvent and redraws the track, while mrunnable asks for a fresh
 * position every 20 s. The voice side starts AudioRecord when the talk button is pressed, lets
 * onScroll and the press length set sendFlag to send or cancel, and onSuccess frames the file with
 * a text header and publishes it through MqttSender before listing and saving it. EventBus
 * registration in onCreate and unregistration in onDestroy bracket the onEventMainThread handlers,
 * and the proximity sensor switches the audio mode only between onResume and onPause.
 */
package com.dralatro.parenjoy.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.adapter.VoiceAdapter;
import com.dralatro.parenjoy.bean.MapGpsBean;
import com.dralatro.parenjoy.bean.VoiceBean;
import com.dralatro.parenjoy.bean.event.ChatS10Event;
import com.dralatro.parenjoy.bean.event.DeleteDeviceEvent;
import com.dralatro.parenjoy.bean.event.GpsListEvent;
import com.dralatro.parenjoy.bean.event.MessageBoxEvent;
import com.dralatro.parenjoy.bean.event.VoiceChatEvent;
import com.dralatro.parenjoy.mqtt.MqttSender;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.utils.AppContext;
import com.dralatro.parenjoy.utils.AudioItem;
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

/**
 * The activity is its own listener for touch, gesture, recorder, sensor, map, marker and
 * location-client callbacks, so all of them read and write the fields below.
 */
public class AccompanyGoogleActivity extends TitleBaseFragmentActivity implements View.OnClickListener,
		View.OnTouchListener, GestureDetector.OnGestureListener, OnAudioRecorderListener,SensorEventListener,
		OnMapReadyCallback , GoogleMap.OnMarkerClickListener,GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener{
	private static final String TAG = "AccompanyGoogleActivity";
	private GoogleMap mMap;
	private UiSettings uiSettings;// 地图控制权限
	private Button btn_exit;
	/**
	 * Chat rows shown by adapter: the stored history first, then incoming and sent voice appended
	 * in arrival order.
	 */
	private List<VoiceBean> list = new ArrayList<>();
	private Marker marker;
	private ListView lv_voice_chat;                    //聊天列表
	private Button bt_press_speak;                     //按住说话按钮
	private TextView tv_nick_name;                     //昵称
	private ImageView iv_switch_chat;                  //切换聊天窗口按钮
	private LinearLayout ll_chat;
	private ImageView iv_my_location;

	private VoiceAdapter adapter;
	/**
	 * id and type select the stored position in MyDatabase; they are also sent with the GPS and
	 * accompany-state requests.
	 */
	private String id;
	private String type;
	private String icon;
	private String name;
	/**
	 * Keys the chat history and filters voice and offline events, so events for other users are
	 * ignored.
	 */
	private String userPhone;
	/**
	 * Last known position from getMyPosition; stays null until the fused API returns one.
	 */
	private Location location;
	private MapGpsBean mapGpsbean = new MapGpsBean();
	private Polyline polyline;
	/**
	 * Track points; created empty in onCreate and grown by one per GpsListEvent, never trimmed.
	 */
	private List<LatLng> latLngList;
	private GoogleApiClient client;
	SupportMapFragment mapFragment;
	/**
	 * Recipient of sent voice; left-padded into the frame header in onSuccess.
	 */
	private String imei;
	private VoiceProgressDialog progressDialog = null; //音量大小的进度条
	private GestureDetector gd;//手势监听类
	/**
	 * The point is read from the database for type and id, not taken from the event, so a repeated
	 * event with no new stored position adds the same point again.
	 */
	public void onEventMainThread(GpsListEvent event){
		LatLng latLng = MyDatabase.getInst().getPositionGoogle(type, id);
		latLngList.add(latLng);
		drawOverlay(latLngList);
	}
	/**
	 * Removes the old polyline and marker first so only one of each is on the map, then draws the
	 * whole list as a 5 px orange line and puts the avatar marker on the last point; the list must
	 * not be empty, since get(size - 1) on an empty list throws.
	 */
	public void drawOverlay(List<LatLng> latLngList) {
		if (polyline != null) {
			polyline.remove();
		}
		if (marker != null) {
			marker.remove();
		}
		polyline = mMap.addPolyline(new PolylineOptions().width(5).color(Color.rgb(243, 112, 67)).addAll(latLngList));

		// The inflated view is never attached to a window, which is why convertViewToBitmap
		// measures and lays it out by hand.
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.item_map_icon, null);
		view.findViewById(R.id.tv_badge).setVisibility(View.GONE);
		ImageLoader.getInstance().displayImage(icon,
				(ImageView) view.findViewById(R.id.imageView1),AppContext.getInst().optionsRound);
		marker = mMap.addMarker(new MarkerOptions().position(latLngList.get (latLngList.size() - 1))
				.icon(BitmapDescriptorFactory.fromBitmap(convertViewToBitmap(view))));
		// Centers on the newest point without changing the zoom set in onMapReady.
		mMap.moveCamera(CameraUpdateFactory.newLatLng(latLngList.get(latLngList.size () - 1)));
	}
	/**
	 * 语音数据接收
	 * @param event
	 */
	public void onEventMainThread(VoiceChatEvent event) {
		// The list is opened before the phone check, so voice from any user shows the chat list
		// even though only matching events add a row.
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
			// Selecting position getCount scrolls to the newest row.
			lv_voice_chat.setSelection(lv_voice_chat.getCount());
		}
	}
	public void onEventMainThread(ChatS10Event event) {
		if (TextUtils.equals(event.userPhone,userPhone)) {
			// 对方设备不在线
			AppContext.getInst().showToast(R.string.chat_device_notoff);
		}
	}
	/**
	 * Closes on any DeleteDeviceEvent; the event's content is not checked.
	 */
	public void onEventMainThread(DeleteDeviceEvent event){
		finish();
	}
	/**
	 * Stopping mrunnable here matters: it reposts itself, so without removeCallbacks the GPS
	 * request would keep running every 20 s after the screen is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		_sensorManager.unregisterListener(this);
		STContext.getInst().notRemain = true;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		mhandler.removeCallbacks(mrunnable);
		// Reports accompany state "1" to the server as the screen closes.
		BusinessManager.getInst().sendDeviceChageAccompanyState(id, "1");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accompany_google);
		EventBus.getDefault().register(this);
		STContext.getInst().notRemain = false;
		if (client == null) {
			client = new GoogleApiClient.Builder(this)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(LocationServices.API)
					.build();
		}
		latLngList = new ArrayList<>();
		mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fg_map);
		// onMapReady runs later; until then mMap is null.
		mapFragment.getMapAsync(this);
		iv_my_location = (ImageView) findViewById(R.id.iv_my_location);
		btn_exit = (Button) findViewById(R.id.btn_exit);
		tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);
		iv_switch_chat = (ImageView) findViewById(R.id.iv_switch_chat);
		lv_voice_chat = (ListView) findViewById(R.id.lv_voice_chat);
		bt_press_speak = (Button) findViewById(R.id.bt_press_speak);
		ll_chat = (LinearLayout) findViewById(R.id.ll_chat);
		iv_my_location.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
		iv_switch_chat.setOnClickListener(this);
		ll_chat.setOnClickListener(this);
		initActionBar(getWindow().getDecorView(), getString(R.string.accompany), -1, -1, -1);
		getDeviceInfo();
		integrateVoiceChat();
		// First GPS request goes out after TIME (20 s); mrunnable then schedules each next one.
		mhandler.postDelayed(mrunnable, TIME);
	}
	@Override
	protected void onStart() {
		// Connecting leads to onConnected, which reads the last location.
		client.connect();
		super.onStart();
	}
	@Override
	public void onStop() {
		client.disconnect();
		super.onStop();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Paired with the unregister in onPause, so the speaker switching only works while the
		// screen is in front.
		_sensorManager.registerListener(this, mProximiny, SensorManager.SENSOR_DELAY_NORMAL);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// 离开界面时停止距离感应并恢复扬声器模式，onResume重新注册
		_sensorManager.unregisterListener(this);
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}
	/**
	 * Falls back to the generic voice-chat title when no remark was passed.
	 */
	private void integrateVoiceChat(){
		if (TextUtils.isEmpty(name)) {
			tv_nick_name.setText(getString(R.string.voice_chat));
		} else {
			tv_nick_name.setText(name);
		}
		// The recorder here is a local object, released at once and not used after this.
		MediaRecorder _mediaRecorder = new MediaRecorder();
		_mediaRecorder.release();
		// 加载聊天记录
		list.addAll(MyDatabase.getInst().getMessageList(userPhone));
		adapter = new VoiceAdapter(this, list, icon);
		lv_voice_chat.setAdapter(adapter);
		bt_press_speak.setOnTouchListener(this);
		gd = new GestureDetector(this,this);
		gd.setIsLongpressEnabled(false);
		// Sets this user's message-box value to 0 and posts MessageBoxEvent for userPhone so
		// listeners for that user can update.
		MyDatabase.getInst().updateMessageBox(userPhone, 0);
		EventBus.getDefault().post(new MessageBoxEvent(userPhone));
		lv_voice_chat.setSelection(lv_voice_chat.getCount());
		// Starting the recorder and stopping it 100 ms later may serve to trigger the record
		// permission check early; a refused start asks for the permission, as the talk button does.
		try {
			AudioRecord.getInst().start(this);
		} catch (IllegalStateException e) {
			AskForPermission("录音",1);
		}
		// The handler is built on the main thread in onCreate, so the stop runs on the main looper
		// 100 ms later; a failing stop is ignored.
		Message msg = new Message();
		Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				try {
					AudioRecord.getInst().stop();
				} catch (IllegalStateException e) {
				}
				super.handleMessage(msg);
			}
		};
		handler.sendMessageDelayed(msg, 100);
		// getDefaultSensor returns null on a device without a proximity sensor.
		_sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mProximiny = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
	}
	/**
	 * Missing extras leave the fields null; id, type and icon are also copied into mapGpsbean.
	 */
	private void getDeviceInfo(){
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		type = intent.getStringExtra("type");
		icon = intent.getStringExtra("icon");
		name = intent.getStringExtra("remark");
		userPhone = intent.getStringExtra("userPhone");
		imei=getIntent().getStringExtra("imei");
		mapGpsbean.id=id;
		mapGpsbean.type=type;
		mapGpsbean.icon=icon;
	}
	/**
	 * UNSPECIFIED measure specs let the view take its natural size; it is laid out at the origin
	 * and the bitmap returned is the view's own drawing cache.
	 */
	public static Bitmap convertViewToBitmap(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		return view.getDrawingCache();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_my_location:
				// Reads the last location again before recentering; if none is available the
				// camera stays put.
				getMyPosition();
				if (location != null) {
					mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
				}
				break;
			case R.id.btn_exit:
				exitDialog();
				break;
			// Toggles the chat list; the pull-up icon means hidden and the pull-down icon means
			// shown, the same pair incoming voice and a press set.
			case R.id.iv_switch_chat:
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
	public void onLeftButtonClick() {

	}

	@Override
	public void onRight1ButtonClick() {

	}

	@Override
	public void onRight2ButtonClick() {

	}
	/**
	 * "FS" means send and "QX" means cancel; set to "FS" on press, switched by onScroll, forced to
	 * "QX" on a short press or cancel, and checked by onSuccess before sending.
	 */
	private String sendFlag;//发送标识，启发发送和取消发送
	/**
	 * Filled from sendTimeMap for this user when the button is pressed.
	 */
	private Long voiceSendTime=0L;//发送语音的时间间隔
	MediaPlayer _mediaPlayer = null;
	AudioManager audioManager=null;
	/**
	 * Interval in ms between GPS requests: 20000 ms is 20 s.
	 */
	private int TIME=20000;//心跳
	Handler mhandler=new Handler();
	// 定时请求设备最新位置
	Runnable mrunnable=new Runnable() {
		@Override
		public void run() {
			// Reposting before the request keeps the 20 s cycle going for as long as the handler
			// holds the runnable.
			mhandler.postDelayed(this, TIME);
			BusinessManager.getInst().sendLastGps(id, id, "1", "1");
		}
	};
	/**
	 * If the recorder cannot start, the permission request runs and the break skips the dialog and
	 * the countdown, so nothing is recording.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN://按下
			lv_voice_chat.setVisibility(View.VISIBLE);
			iv_switch_chat.setImageResource(R.drawable.accompany_pulldown2x);
			Log.d(TAG,"按下");
			if (STContext.getInst().sendTimeMap.get(userPhone) != null) {
				voiceSendTime = STContext.getInst().sendTimeMap.get(userPhone);
			}
			sendFlag = "FS";
			mDownTime = System.currentTimeMillis();
			try {
				AudioRecord.getInst().start(this);
			} catch (IllegalStateException e) {
				AskForPermission("录音",1);
				break;
			}
			bt_press_speak.setBackgroundResource(R.drawable.mic3x_enter);
			startProgressDialog(R.drawable.progress_round);
			// The task counts to 15 with one-second sleeps and stops the recorder at the 15th
			// tick, so a held button is cut off after about 15 s. The task itself sets count back
			// to 0 when it starts and is its only writer.
			counTask = new CounTask();
			counTask.execute();//15秒后自动发送语音
			break;
		case MotionEvent.ACTION_UP://抬起
			// 松手即结束本次的15秒计时，免得它停掉下一段录音
			if (counTask != null) {
				counTask.cancel(true);
			}
			Log.d(TAG,"抬起");
			stopProgressDialog();
			// Example: a press at t = 0 released at t = 700 ms is under 1000 ms, so the flag turns
			// "QX", the toast shows, and onSuccess will not send the file.
			if (!sendFlag.equals("QX") && (System.currentTimeMillis() - mDownTime) < 1000) {
				sendFlag="QX";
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
		default:
			break;
		}
		// Every event goes to gd so onScroll sees the drag; gd returns false here, so the button's
		// own touch handling still runs and keeps receiving the stream.
		return gd.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// e1 is the press event. Example: pressed at y = 800 and now at y = 650 is 150 px up,
		// above 100, so the send is cancelled; back at y = 750 is only 50 px, so it is set to send
		// again.
		if(e1.getY() - e2.getY() > 100) {//上滑取消发送
			if (progressDialog != null) {
				progressDialog.setBackground(R.drawable.progress_round_cancel);
				progressDialog.setCancelable(false);
			}
			sendFlag = "QX";
		} else { // 继续发送语音
			if (progressDialog != null) {
				progressDialog.setBackground(R.drawable.progress_round);
				progressDialog.setCancelable(false);
			}
			sendFlag = "FS";
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}
	/**
	 * Tick counter written only by CounTask.
	 */
	int count;
	private CounTask counTask;

	class CounTask extends AsyncTask<Integer, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Integer... integers) {
			count = 0;
			// Trace: count becomes 15 after 14 one-second sleeps, which stops the recorder; one
			// more sleep and count 16 end the loop. cancel(true) interrupts the sleep, and
			// isCancelled then exits.
			while(count <= 15 && !isCancelled()) {
				count++;
				if (count == 15) {
					AudioRecord.getInst().stop();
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
		protected void onPostExecute(Boolean aBoolean) {
		}
	}

	/**
	 * Sends only when the flag is "FS" and the press lasted at least 1000 ms, so cancelled and
	 * short recordings are dropped here.
	 */
	@Override
	public void onSuccess(final AudioItem audioItem) {
		stopProgressDialog();
		if ("FS".equals(sendFlag) && (System.currentTimeMillis() - mDownTime) >= 1000) {
			// Header is "$C18", the sender phone and the imei each left-padded with '0' to 20
			// characters, and a 10-character voice id: 4 + 20 + 20 + 10 = 54 characters. A
			// 15-digit imei gets 5 leading zeros; leftPad does not shorten longer values.
			String phone = StringUtils.leftPad(STContext.getInst().getUser().getUserPhone(), 20, "0");
			String toPhone = StringUtils.leftPad(imei, 20, "0");
			String voiceId = STBusiness.getInst().getFixLenthString(10);
			String data = "$C18" + phone + toPhone + voiceId;
			try {
				byte[] voiceData = STBusiness.getInst().getByte(new File(audioItem.filePath));
				byte[] frame = STBusiness.getInst().byteMerger(data.getBytes(), voiceData);
				MqttSender.getInst().start(frame);
				// The send time is stored only when the screen was opened with type "1".
				if(TextUtils.equals(getIntent().getStringExtra("type"),"1")){
					STContext.getInst().sendTimeMap.put(userPhone, System.currentTimeMillis());
				}
			} catch (Exception e) {
				// 读取或发送失败的语音不显示、不保存
				e.printStackTrace();
				return;
			}
			// List and adapter are changed on the main looper, whatever thread calls onSuccess.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						VoiceBean bean = new VoiceBean();
						bean.fromToType = VoiceBean.FromToType.CHAT_FROM.toString();
						bean.voiceContent = audioItem.filePath;
						bean.toUserId = userPhone;
						bean.time = DateUtil.getNowTime();
						list.add(bean);
						lv_voice_chat.setSelection(lv_voice_chat.getCount());
						// A NullPointerException in this block returns before the adapter refresh.
						MyDatabase.getInst().saveMessage(bean);
					}catch (NullPointerException e){
						return ;
					}
					adapter.refresh(list);
					lv_voice_chat.setSelection(adapter.getCount());
				}
			});
		}
	}
	@Override
	public void onMessgae(int msg) {
		stopProgressDialog();
	}
	@Override
	public void onDecibelsChange(final double level) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!"QX".equals(sendFlag)) {
					if (progressDialog != null) {
						if (level >= 80) {
							progressDialog.setBackground(R.drawable.progress_round_100);
						} else if (level >= 70 && level < 80) {
							progressDialog.setBackground(R.drawable.progress_round_75);
						} else if (level >= 60 && level < 70) {
							progressDialog.setBackground(R.drawable.progress_round_50);
						} else if(level >= 50 && level < 60) {
							progressDialog.setBackground(R.drawable.progress_round_25);
						} else if(level < 50) {
							progressDialog.setBackground(R.drawable.progress_round);
						}
					}
				}
			}
		});
	}
	/** 开始弹出录音提示框 */
	private void startProgressDialog(int backgroud) {
		if (progressDialog == null) {
			progressDialog = VoiceProgressDialog.createDialog(this);
			progressDialog.setBackground(backgroud);
		}
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/** 停止弹出录音提示框 */
	private void stopProgressDialog() {
		// Clearing the field makes the next start create a fresh dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	Sensor mProximiny = null;

	SensorManager _sensorManager = null;
	float f_proximiny;
	@Override
	public void onSensorChanged(SensorEvent event) {
		f_proximiny=event.values[0];
		Log.v("tag","-->  "+f_proximiny+"  |  "+mProximiny.getMaximumRange());
		if(f_proximiny==mProximiny.getMaximumRange()){
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}else{
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		uiSettings = mMap.getUiSettings();
		uiSettings.setCompassEnabled(false);
		uiSettings.setMapToolbarEnabled (false);
		uiSettings.setZoomControlsEnabled (true);
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			mMap.setMyLocationEnabled(false);
			uiSettings.setMyLocationButtonEnabled(false);
			// Zoom 15 is set once here; later camera moves keep it.
			mMap.moveCamera(CameraUpdateFactory.zoomTo(15));
			mMap.setOnMarkerClickListener(this);
			LatLng latLng = MyDatabase.getInst().getPositionGoogle(type,id);
			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.item_map_icon, null);
			view.findViewById(R.id.tv_badge).setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(icon,
					(ImageView) view.findViewById(R.id.imageView1), AppContext.getInst().optionsRound);
			marker = mMap.addMarker(new MarkerOptions().position(latLng)
					.icon(BitmapDescriptorFactory.fromBitmap(convertViewToBitmap(view))));
			mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
	@Override
	public void onConnected(@Nullable Bundle bundle) {
		getMyPosition();
		Log.d(TAG,"定位成功");
	}

	@Override
	public void onConnectionSuspended(int i) {
		Log.d(TAG,"定位..");
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		Log.d(TAG,"定位失败");
	}
	/**
	 * Needs a connected client; without permission location is left as it was, and a null result
	 * shows the no-position toast.
	 */
	public void getMyPosition(){
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			location = LocationServices.FusedLocationApi.getLastLocation(client);
			if(location == null) {
				AppContext.getInst().showToast(R.string.no_position_data);
			}
		}
	}
	long mDownTime;
	/**
	 * Confirming finishes the activity, which runs onDestroy; the negative button just closes the
	 * dialog.
	 */
	private void exitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(AccompanyGoogleActivity.this);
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
		// Cancelable is set on the builder after create, so it applies to the dialog that show()
		// builds, not to the one create returned.
		builder.setCancelable(false);
		builder.show();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitDialog();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
