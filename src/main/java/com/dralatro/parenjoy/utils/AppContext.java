/*
 * Application subclass that becomes the global context singleton when the process starts. It
 * builds the round avatar image options and initialises the image loader with defaults. Toasts are
 * posted to a main-looper handler so worker threads can raise them, while alerts need a
 * caller-supplied context that can host a dialog.
 */
package com.dralatro.parenjoy.utils;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dralatro.parenjoy.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * Application：全局上下文、Toast、初始化图片加载
 */
public class AppContext extends Application {

	/**
	 * 服务器地址（HTTP 8080，MQTT 61613），默认本机。
	 * 测试时可在应用类加载前用系统属性 parenjoy.server.host 指定。
	 */
	public static final String SERVER_HOST = System.getProperty("parenjoy.server.host", "127.0.0.1");

	/**
	 * Set in onCreate, so getInst returns null until the application object has been created.
	 */
	private static AppContext inst;
	private Handler handler;

	/** 圆形头像，无地址或加载失败时显示默认头像 */
	public DisplayImageOptions optionsRound;

	public static AppContext getInst() {
		return inst;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		inst = this;
		// Bound to the main looper, so runnables posted from any thread run on the UI thread.
		handler = new Handler(Looper.getMainLooper());
		optionsRound = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.user)
				.showImageOnFail(R.drawable.user)
				.displayer(new CircleBitmapDisplayer())
				.build();
		// Must run before any ImageLoader.displayImage call elsewhere, such as the one in
		// ViewFactory.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/** 任何线程都可调用 */
	public void showToast(final int resId) {
		showToast(getString(resId));
	}

	/** 任何线程都可调用 */
	public void showToast(final String text) {
		// Posting instead of showing directly keeps Toast creation on the main thread, whichever
		// thread calls.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AppContext.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 提示框 */
	public void showAlert(String message, Context context) {
		// The context must be able to show a dialog, such as an Activity. The positive button has
		// no listener and only closes the dialog.
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage(message)
				.setPositiveButton("确定", null)
				.show();
	}

	public String getVersionName() throws PackageManager.NameNotFoundException {
		return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	}
}
