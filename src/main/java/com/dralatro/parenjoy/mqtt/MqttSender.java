/*
 * Publishes raw byte payloads to the Server_pull topic on the app's MQTT broker. One static client
 * is shared by all instances. Each start call spawns a thread that, under a class-wide lock,
 * connects the client if needed, publishes once and disconnects, so sends run one after another.
 * Without a network connection it shows a toast and sends nothing. Two unrelated static helpers
 * sit alongside: a random integer in a closed range and a foreground/background check.
 */
package com.dralatro.parenjoy.mqtt;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.util.Log;

import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.utils.AppContext;
import com.dralatro.parenjoy.utils.STContext;

import java.util.List;
import java.util.Random;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttSender {
	public static final String BROKER_URL = "tcp://" + AppContext.SERVER_HOST + ":61613";
	public static final String TOPIC = "Server_pull";

	private static MqttClient client;

	private static MqttSender manager = null;

	/**
	 * Makes a new sender when none exists yet, or when the shared client is null because an
	 * earlier construction failed; the new sender tries to create the client again.
	 */
	public static MqttSender getInst() {
		if (null == manager || client == null) {
			manager = new MqttSender();
		}
		return manager;
	}


	/**
	 * Replaces the shared static client on every construction. On failure the exception is only
	 * printed and client keeps its previous value, null the first time.
	 */
	public MqttSender() {
		try {
			client = new MqttClient(BROKER_URL, MqttClient.generateClientId(), new MemoryPersistence());
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns at once. The network check runs on the caller's thread and the publish on a new
	 * background thread. MQTT failures are printed, not reported to the caller.
	 */
	public void start(final byte[] data) {

		if (STContext.getInst().netWorkConnect == BusinessManager.NOT_CONNECT) {
			AppContext.getInst().showToast(R.string.no_network);
		} else {
			new Thread() {
				@Override
				public void run() {
					synchronized (MqttSender.class) { // 共用一个客户端：连接、发送、断开一次只做一条，否则同时发的第二条丢失
					try {
						MqttConnectOptions opt = new MqttConnectOptions();
						opt.setUserName("YOUR_MQTT_USER");
						opt.setPassword("YOUR_MQTT_PASSWORD".toCharArray());
						// Reconnects a client that exists but was disconnected after the previous
						// send; builds one if none exists.
						if (client != null) {
							if (!client.isConnected()) {
								client.connect(opt);
							}
						} else {
							client = new MqttClient(BROKER_URL, MqttClient.generateClientId(),
									new MemoryPersistence());
							client.connect(opt);
						}

						// Disconnect follows each successful publish, so the next send connects
						// again. If publish throws, disconnect is skipped and the client stays
						// connected for the next call.
						publish(data);

						//清理资源
						client.disconnect();

					} catch (MqttException e) {
						e.printStackTrace();
					}
					}
				}
			}.start();
		}
	}

	private void publish(byte[] data) throws MqttException {
		MqttTopic topic = client.getTopic(TOPIC);
		MqttMessage message = new MqttMessage(data);
		// Not retained, so the broker keeps no copy for subscribers that connect later.
		message.setRetained(false);
		topic.publish(message);
	}

	/**
	 * Inclusive on both ends and needs max >= min. For example, min 3 and max 5 give nextInt(3) +
	 * 3, so 3, 4 or 5.
	 */
	public static int createRandomNumberBetween(int min, int max) {
		Random rand = new Random();
		return rand.nextInt(max - min + 1) + min;
	}
	/**
	 * Finds this app's process by package name. Returns true only when its importance is
	 * IMPORTANCE_BACKGROUND, and false for any other importance or when the process is not listed.
	 */
	public static boolean isBackground(Context context) {

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					Log.i("后台", appProcess.processName);
					return true;
				} else {
					Log.i("前台", appProcess.processName);
					return false;
				}
			}
		}
		return false;
	}
}
