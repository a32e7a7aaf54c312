/*
 * Handles two kinds of broadcast. An MQTTService.ACTION broadcast restarts both the MQTT and
 * message services, but only while the stored login flag is "1". Any other broadcast is treated as
 * a connectivity change: the receiver tells BusinessManager whether the active network is up and,
 * on reconnect while logged in, restarts the MQTT service.
 */
package com.dralatro.parenjoy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.service.MQTTService;
import com.dralatro.parenjoy.service.MessageService;
import com.dralatro.parenjoy.utils.MyDatabase;

/**
 * 网络变化时通知BusinessManager，网络恢复时重连推送；服务被销毁时(CONNECT_SERVICE)若仍在登录状态则重新启动推送服务
 */
public class ConnectReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (TextUtils.equals(intent.getAction(), MQTTService.ACTION)) {
			if (!TextUtils.equals(MyDatabase.getInst().getLoginFlag(), "1")) {
				return; // 已退出登录：不再重启
			}
			context.startService(new Intent(context, MQTTService.class));
			context.startService(new Intent(context, MessageService.class));
			return;
		}
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// A null active network, or one that is not available, counts as disconnected.
		if (info != null && info.isAvailable()) {
			BusinessManager.getInst().onNetworkConnect();
			if (TextUtils.equals(MyDatabase.getInst().getLoginFlag(), "1")) {
				context.startService(new Intent(context, MQTTService.class)); // 推送断开时重新连接
			}
		} else {
			BusinessManager.getInst().onNetworkDisconnect();
		}
	}
}
