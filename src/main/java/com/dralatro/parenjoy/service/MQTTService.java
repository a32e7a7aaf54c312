/*
 * Keeps one MQTT connection to the broker alive for the app. onCreate registers conncetReceiver
 * for Wi-Fi and connectivity changes, starts MessageService and begins a first connection without
 * login. connectionLost, and onStartCommand when the client exists but is disconnected, start
 * reconnects that send a login message after subscribing. Each connection attempt runs on a new
 * worker thread, so mqttClient and connecting are shared between that thread and the service's
 * thread. onDestroy unregisters the receiver, broadcasts ACTION and disconnects.
 */
package com.dralatro.parenjoy.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.message.UmengRegistrar;
import com.dralatro.parenjoy.mqtt.MqttListener;
import com.dralatro.parenjoy.mqtt.PushCallback;
import com.dralatro.parenjoy.mqtt.MqttSender;
import com.dralatro.parenjoy.receiver.ConnectReceiver;
import com.dralatro.parenjoy.utils.AppContext;
import com.dralatro.parenjoy.utils.STBusiness;
import com.dralatro.parenjoy.utils.STContext;

import org.apache.commons.lang.StringUtils;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MQTTService extends Service implements MqttListener{
	 public static final String BROKER_URL = "tcp://" + AppContext.SERVER_HOST + ":61613" ;

	 public static final String TOPIC_WILL = "Server_will";

	 /**
	  * This is read once when the class loads, so every connection from this process uses the same
	  * device-based client id.
	  */
	 public static final String clientId = STBusiness.getInst().getAndroidDeviceId();

	public static final String ACTION = "com.dralatro.parenjoy.service.CONNECT_SERVICE";
	/**
	 * This is one static receiver instance: onCreate registers it, and onDestroy must unregister
	 * this same object.
	 */
	public static final ConnectReceiver conncetReceiver=new ConnectReceiver();
	
	private MqttClient mqttClient;
	/**
	 * It is volatile because the worker thread clears it in its finally block, outside the
	 * connectMqtt lock.
	 */
	private volatile boolean connecting; // 一次只连接一个：连接进行中为true
	public static final int KEEP_ALIVE_INTERVAL = 60;// 心跳默认间隔(秒)
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	

	
	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter=new IntentFilter();
		filter.addAction("android.net.wifi.STATE_CHANGE");  //判断wifi的连接状态
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);  //判断wifi是否开关
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		// 注册广播接受者conncetReceiver。
		registerReceiver(conncetReceiver, filter);
		startGuardService();
		connectMqtt(false);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(conncetReceiver);
		// This sends the same action string that MessageService broadcasts when it is destroyed.
		Intent intent= new Intent(ACTION);
		sendBroadcast(intent);
		try{	
			if (mqttClient != null) { // 工作线程尚未建立客户端时无可断开
				// A zero quiesce timeout disconnects without waiting for in-flight work to finish.
				mqttClient.disconnect(0);
			}
		}catch (MqttException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		STContext.getInst().mqttIntent = intent;
		// A null client is not reconnected here. That is the case while the first attempt from
		// onCreate has not yet built its client, or after building it failed.
		if (mqttClient != null && !mqttClient.isConnected()) {
			connectMqtt(true); // 网络恢复后重连
		}
		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	public void connectionLost(Throwable cause) {
		Log.e("mqtt", "long:DDDDDDDDDDD");
		// Passing true makes the new connection send the login message once it has subscribed.
		connectMqtt(true);
	}

	/** 推送登录 $L01：重连订阅后发送 */
	private void loginPush() {
		String device_token = UmengRegistrar.getRegistrationId(this);
		
		Log.e("mqtt", "long:token"+device_token);
		 // Without a push registration id, nothing is sent.
		 if(!TextUtils.isEmpty(device_token)){
			// 设备列表登录
			 String phone = STContext.getInst().getUser().getUserPhone();
			 phone = StringUtils.leftPad(phone, 20, "0");
			try {
				 String version = AppContext.getInst().getVersionName();
				 version=StringUtils.leftPad(version, 10, "0");
				 // The layout is $L01, the phone left-padded with zeros to 20 characters, then 1,
				 // the token length in decimal, the token, and the version padded to 10. Phone
				 // 123, a 44-character token and version 1.0 give $L01, 17 zeros, 123, 1, 44, the
				 // token, seven zeros and 1.0. leftPad never shortens longer values.
				 String sendText = "$L01"+phone+"1"+device_token.length()+device_token+version;
				 MqttSender.getInst().start(sendText.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
		 }
		 Log.e("mqtt", "long:DDDdddd");
	}

	/**启动守护服务**/
	public void  startGuardService(){
		Intent it = new Intent(this, MessageService.class);
		this.startService(it);
	}

	private synchronized void connectMqtt(final boolean login){
		// The synchronized guard together with connecting lets at most one worker thread connect
		// at a time. An already connected client makes the call a no-op.
		if (connecting || (mqttClient != null && mqttClient.isConnected())) {
			return; // 正在连接或已连接
		}
		connecting = true;
		new Thread() {
			public void run() {
				try {
					MqttConnectOptions opt = new MqttConnectOptions();
					
					opt.setUserName("admin");
					opt.setPassword("password".toCharArray());

					// Each attempt builds a fresh client that replaces the field. Its in-flight
					// message state is kept in memory only.
					mqttClient = new MqttClient(BROKER_URL, clientId,new MemoryPersistence());
					 Log.e("mqtt", "long:"+clientId);
					mqttClient.setCallback(new PushCallback(MQTTService.this, MQTTService.this));
					
					//遗嘱消息
					if(!TextUtils.isEmpty(STContext.getInst().getUser().getUserPhone())) {
						// The will must be set on the options before connect. The broker then
						// publishes the phone number to TOPIC_WILL at QoS 1, not retained, if this
						// client drops without disconnecting.
						opt.setWill(mqttClient.getTopic(TOPIC_WILL) ,STContext.getInst().getUser().getUserPhone().getBytes(), 1, false); 
					}
					opt.setKeepAliveInterval(KEEP_ALIVE_INTERVAL);
					mqttClient.connect(opt);
					  mqttClient.subscribe(STContext.getInst().getUser().getUserPhone()); // 连接时读取当前用户的手机号作为主题
					Log.e("mqtt", "long:start");
					if (login) {
						loginPush();
					}
				} catch (MqttException e) {
					e.printStackTrace();
					Log.e("mqtt", "long:Deeed");
				} finally {
					// This is cleared on success and on failure, so a later call can try again. A
					// failed attempt is only logged and does not retry by itself.
					connecting = false;
				}

			}
		}.start();
	}
}
