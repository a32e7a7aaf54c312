/*
 * Guard service started by MQTTService. It records its live instance in a static field that
 * isInstanceCreated reads, and stores each start intent in STContext. Through MyBinder it hands
 * bound clients the service itself. When destroyed, it broadcasts ACTION, the same action
 * MQTTService sends, then clears the instance.
 */
package com.dralatro.parenjoy.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.dralatro.parenjoy.utils.STContext;

/**
 * 守护服务
 */
public class MessageService extends Service {
    public static final String ACTION = "com.dralatro.parenjoy.service.CONNECT_SERVICE";

    private final static String TAG = "MessageService";
    private final IBinder binder = new MyBinder();

	private static MessageService instance = null;
	public static boolean isInstanceCreated(){
		return instance != null;
	}
    

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
    	Log.d("onCreate", getClass().getSimpleName());
        super.onCreate();
        // This is set here and cleared in onDestroy, so isInstanceCreated is true only between
        // those two calls.
        instance =this;
        Log.d("LOG", "========MessageService create=======");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.d(TAG, "onStart");
        super.onStart(intent, startId);
    }

    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    	Log.d("onStartCommand", getClass().getSimpleName());
    	STContext.getInst().messageIntent = intent;
    	return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        Intent intent= new Intent(ACTION);
		sendBroadcast(intent);
		instance =null;
    }

    public class MyBinder extends Binder {
        public MessageService getService() {
            // This returns the running service object itself, so a client bound in the same
            // process can call it directly.
            return MessageService.this;
        }
    }

    /**
     * A null active network, or one that is not available, is reported as a disconnect. Otherwise
     * BusinessManager is told the network is back.
     */
    private BroadcastReceiver mReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
            	BusinessManager.getInst().onNetworkConnect();
            }else{
            	BusinessManager.getInst().onNetworkDisconnect();
            }
         }
    };
    
    


}
