/*
 * Push-to-talk voice chat with one contact, keyed by the "userPhone" extra. Stored messages load
 * from MyDatabase into a list shown by VoiceAdapter. Holding the button records through
 * AudioRecord and shows a level dialog, while a gesture detector sets sendFlag to "FS" (send) or
 * "QX" (cancel) as the finger drags. When recording ends, onSuccess sends the clip through
 * MqttSender only if the flag is still "FS" and the press lasted at least a second, then appends
 * and saves it. Incoming clips arrive as VoiceChatEvent. A proximity sensor switches the audio
 * mode between speaker and earpiece.
 */
package com.dralatro.parenjoy.activity;

import android.content.Context;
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.adapter.VoiceAdapter;
import com.dralatro.parenjoy.bean.VoiceBean;
import com.dralatro.parenjoy.bean.event.ChatS10Event;
import com.dralatro.parenjoy.bean.event.DeleteDeviceEvent;
import com.dralatro.parenjoy.bean.event.MessageBoxEvent;
import com.dralatro.parenjoy.bean.event.VoiceChatEvent;
import com.dralatro.parenjoy.mqtt.MqttSender;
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

public class VoiceChatActivity extends TitleBaseFragmentActivity implements OnAudioRecorderListener, View.OnTouchListener, GestureDetector.OnGestureListener, SensorEventListener {
	private VoiceAdapter adapter;
	private List<VoiceBean> list = new ArrayList<VoiceBean>();
	private ListView voice_chat;
	private Button voice_input;
	private GestureDetector gd;
	private String sendFlag;
	private String imei;
	private String userPhone;
	private String name;
	private String type;
	private String icon;
	
	private Long voiceSendTime = 0L;
	private VoiceProgressDialog progressDialog = null;
	/**
	 * Seconds counter, written only by the running CounTask; recording is stopped when it reaches
	 * 15.
	 */
	int count;
	/**
	 * Time of touch-down; presses shorter than 1000 ms from this point are not sent.
	 */
	long mDownTime;
	long mMoveTime;
	String toPhone;
	MediaPlayer _mediaPlayer = null;
	
	/**
	 * Only clips for the open contact are shown, added as CHAT_TO; they are not saved here.
	 */
	public void onEventMainThread(VoiceChatEvent event){
		if (TextUtils.equals(event.userPhone, userPhone)) {
			VoiceBean voice = new VoiceBean();
			voice.fromToType = VoiceBean.FromToType.CHAT_TO.toString();
			voice.voiceContent = event.file;
			voice.toUserId = userPhone;
			voice.icon = icon;
			list.add(voice);
			adapter.refresh(list);
			voice_chat.setSelection(voice_chat.getCount());
		}
	}
	
    public void onEventMainThread(ChatS10Event event){
    	if (TextUtils.equals(event.userPhone, userPhone)) {
    		AppContext.getInst().showToast(R.string.chat_device_notoff);
		}
    }
    
    /**
     * Closes for any deleted device; the event is not checked against this contact.
     */
    public void onEventMainThread(DeleteDeviceEvent event){
    	finish();
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the contact's unread count on leaving as well as on opening.
		MyDatabase.getInst().updateMessageBox(userPhone, 0);
		EventBus.getDefault().unregister(this);
		handler.removeCallbacks(runnable);
		_sensorManager.unregisterListener(this);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_chat);
		 EventBus.getDefault().register(this);
		//得到name
		name = getIntent().getStringExtra("remark");
		if (TextUtils.isEmpty(name)) {
			initActionBar(getWindow().getDecorView(), getString(R.string.voice_chat),//返回按钮
					R.drawable.default_btn_back_style, -1, -1);
		}else {
			initActionBar(getWindow().getDecorView(), name,//返回按钮
					R.drawable.default_btn_back_style, -1, -1);
		}

		init();
		new MediaRecorder().release();
		voice_chat = (ListView) findViewById(R.id.lv_voice_chat);
		voice_input = (Button) findViewById(R.id.iv_voice_input);
		// Must follow init(), which sets userPhone, the key for loading stored messages.
		list.addAll(MyDatabase.getInst().getMessageList(userPhone));
		adapter = new VoiceAdapter(this, list, icon);
		// 使用适配器的setAdapter方法关联listview
		voice_chat.setAdapter(adapter);
		voice_input.setOnTouchListener(this);
		// Long press is disabled so a held finger keeps producing onScroll calls that can toggle
		// cancel.
		gd = new GestureDetector(this, this);
		gd.setIsLongpressEnabled(false);
		MyDatabase.getInst().updateMessageBox(userPhone, 0);
		// Tells other screens that this contact's unread count changed.
		EventBus.getDefault().post(new MessageBoxEvent(userPhone));
		voice_chat.setSelection(voice_chat.getCount());
		// 感应初始化
		_sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
		mProximiny = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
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
	 * 赋值
	 */
	public void init() {
		// A type of "1" makes onSuccess address the clip to imei instead of userPhone.
		icon = getIntent().getStringExtra("icon");
		userPhone = getIntent().getStringExtra("userPhone");
		imei = getIntent().getStringExtra("imei");
		type = getIntent().getStringExtra("type");
		
	}

	/**
	 * 录制语音View
	 * 
	 * @param type
	 */
	private void startProgressDialog(int type) {
		// The background is only set when the dialog is created; stopProgressDialog nulls it so
		// the next press builds a fresh one.
		if (progressDialog == null) {
			progressDialog = VoiceProgressDialog.createDialog(this);
			progressDialog.setBackground(type);
		}
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * 录制语音View
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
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
	public void onSuccess(final AudioItem item) {
		stopProgressDialog();
		if ("FS".equals(sendFlag)) {
			if ((System.currentTimeMillis() - mDownTime) >= 1000) {
				
				// Both numbers are left-padded with '0' to 20 characters; "12345" becomes fifteen
				// zeros followed by "12345".
				String fromPhone = StringUtils.leftPad(STContext.getInst().getUser().getUserPhone(), 20, "0");
				if (type.equals("1")) {	
					toPhone = StringUtils.leftPad(imei, 20, "0");
				}else {
					toPhone = StringUtils.leftPad(getIntent().getStringExtra("userPhone"), 20, "0");
				}
				
				// 语音ID
				String voiceId = STBusiness.getInst().getFixLenthString(10);
				// The header is the literal prefix, the 20-character sender, the 20-character
				// receiver and the 10-character voice id, placed before the raw audio bytes.
				String des = "$C18" + fromPhone + toPhone + voiceId;
				try {
					byte[] bytes = STBusiness.getInst().getByte(new File(item.filePath));
					byte[] byteMerger = STBusiness.getInst().byteMerger(des.getBytes(), bytes);
					// A clip that cannot be read or sent here is not listed or saved below.
					MqttSender.getInst().start(byteMerger);
					if (TextUtils.equals(getIntent().getStringExtra("type"), "1")) {
						// Records the send time per contact; onTouch reads it back into
						// voiceSendTime on the next press.
						STContext.getInst().sendTimeMap.put(getIntent().getStringExtra("userPhone"), System.currentTimeMillis());
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				// Posted to the main looper so the list and views are changed on the UI thread; a
				// NullPointerException in this block is swallowed.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						try{
							VoiceBean voice = new VoiceBean();
							voice.fromToType = VoiceBean.FromToType.CHAT_FROM.toString();
							voice.voiceContent = item.filePath;
							voice.toUserId = userPhone;
							voice.time = DateUtil.getNowTime();
							list.add(voice);
							voice_chat.setSelection(voice_chat.getCount());
							MyDatabase.getInst().saveMessage(voice);
							adapter.refresh(list);
							voice_chat.setSelection(adapter.getCount());
						}catch (NullPointerException e){
							
						}
					}
				});
			}
		}
	}

	@Override
	public void onMessgae(int arg) {
		stopProgressDialog();
	}

	@Override
	public void onDecibelsChange(final double v) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!"QX".equals(sendFlag)) {
					if (progressDialog != null) {
						if (v >= 80) {
							progressDialog.setBackground(R.drawable.progress_round_100);
						} else if (v >= 70 && v < 80) {
							progressDialog.setBackground(R.drawable.progress_round_75);
						} else if (v >= 60 && v < 70) {
							progressDialog.setBackground(R.drawable.progress_round_50);
						} else if (v >= 50 && v < 60) {
							progressDialog.setBackground(R.drawable.progress_round_25);
						} else if (v < 50) {
							progressDialog.setBackground(R.drawable.progress_round);
						}
					}
				}
			}
		});
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float arg2, float arg3) {
		// Dragging more than 100 px up from touch-down marks the clip for cancel; moving back
		// below that marks it for sending again.
		if (e1.getY() - e2.getY() > 100) {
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

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 获取发送特定语音时间的map
			if (STContext.getInst().sendTimeMap.get(getIntent().getStringExtra("userPhone")) != null) {
				voiceSendTime = STContext.getInst().sendTimeMap.get(getIntent().getStringExtra("userPhone"));
			}
			sendFlag = "FS";
			mDownTime = System.currentTimeMillis();
			// An IllegalStateException on start is handled by asking for record permission, and
			// the break skips the dialog, timer and level polling.
			try {
				AudioRecord.getInst().start(this);
			} catch (IllegalStateException e) {
				AskForPermission("录音", 1);
				break;
			}
			// Starts the level-polling loop below afresh.
			handler.removeCallbacks(runnable);
			SPACE = 100;
			getVocNum();
			voice_input.setBackgroundResource(R.drawable.mic3x_enter);
			startProgressDialog(R.drawable.progress_round);
			// CounTask caps a clip at about 15 seconds.
			counTask = new CounTask();
			counTask.execute();
			break;
		case MotionEvent.ACTION_UP:
			// 松手即结束本次的15秒计时，免得它停掉下一段录音
			if (counTask != null) {
				counTask.cancel(true);
			}
			stopProgressDialog();
			if (!sendFlag.equals("QX")) {
				// A release under one second marks the clip cancelled and shows a toast; the stop
				// just below then throws, and its catch resets the talk button.
				if ((System.currentTimeMillis() - mDownTime) < 1000) {
					sendFlag = "QX";
					AppContext.getInst().showToast("录音小于1秒");
					try {
						AudioRecord.getInst().stop();
					}catch (IllegalStateException e){
						break;
					}
				}
			}
			try{
			AudioRecord.getInst().stop();
			}catch (IllegalStateException e){
				voice_input.setBackgroundResource(R.drawable.mic3x);
				break;
			}
			voice_input.setBackgroundResource(R.drawable.mic3x);
			break;
		case MotionEvent.ACTION_CANCEL:
			if (counTask != null) {
				counTask.cancel(true);
			}
			try {
				AudioRecord.getInst().stop();
			}catch (IllegalStateException e){
				break;
			}
			sendFlag = "QX";
			stopProgressDialog();
			voice_input.setBackgroundResource(R.drawable.mic3x);
			break;
		}
		// Every event also goes to the gesture detector so onScroll can switch between send and
		// cancel.
		return gd.onTouchEvent(event);

	}

	/**
	 * Ticks once a second in the background: count runs 1..15, and at 15 it stops recording and
	 * the dialog, then one more tick to 16 ends the loop.
	 */
	private CounTask counTask;

	class CounTask extends AsyncTask<Integer, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Integer... params) {
			count = 0;
			while (count <= 15 && !isCancelled()) {
				count++;
				if (count == 15) {
					try{
						AudioRecord.getInst().stop();
					}catch (IllegalStateException e){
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
	// 听筒听筒模式切换
	AudioManager audioManager = null;
	SensorManager _sensorManager = null;
	Sensor mProximiny = null;
	float f_proximiny;

	@Override
	public void onSensorChanged(SensorEvent event) {
		f_proximiny = event.values[0];
		Log.v("tag", "-->  " + f_proximiny + "  |  " + mProximiny.getMaximumRange());
		// A reading equal to the sensor's maximum range means nothing is near, so normal mode is
		// used; any closer reading switches to in-call mode.
		if (f_proximiny == mProximiny.getMaximumRange()) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
		} else {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * 检测录音数据的轮询间隔（毫秒）
	 */
	private int SPACE = 100;
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		public void run() {
			getVocNum();
		}
	};

	/**
	 * Each call schedules the next one after SPACE and then adds 100, so calls fall at about 0,
	 * 100, 300, 600, 1000 and 1500 ms. The 1500 ms call sees SPACE 600 and schedules no more; if
	 * the level is still 0 it cancels, asks for permission and stops recording. Each press restarts
	 * polling with SPACE 100 (onTouch).
	 */
	private void getVocNum() {
		int vocNum = AudioRecord.getInst().getVocNum();
		if (SPACE < 600) {
			handler.postDelayed(runnable, SPACE);
		}
		if (SPACE == 600 && vocNum == 0) {
			stopProgressDialog();
			SPACE = 100;
			sendFlag = "QX";
			AskForPermission("录音", 1);
			try{
			AudioRecord.getInst().stop();
			}catch (IllegalStateException e){
				
			}
			voice_input.setBackgroundResource(R.drawable.mic3x);
		}
		SPACE+=100;
	}
}
