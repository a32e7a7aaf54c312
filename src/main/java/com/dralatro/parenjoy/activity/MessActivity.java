/*
 * Shows the logged-in user's profile screen and lets the user edit it: avatar, a QR code built
 * from the phone number, sex, phone, email, name, password and the location reporting rate. Text
 * fields are edited in child activities, and their results come back through onActivityResult
 * under the request codes declared below. An avatar change runs popup, then camera or gallery,
 * then crop, then upload, and finishes in the UploadImgEvent and UserUpdateEvent handlers. A rate
 * change runs from a wheel dialog to BusinessManager, and the reply arrives as
 * UserUpdateLocationRateEvent. EventBus delivers these replies, so the activity registers in
 * onCreate and unregisters in onDestroy.
 */
package com.dralatro.parenjoy.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.avatar.FileUtil;
import com.dralatro.parenjoy.avatar.SelectPicPopupWindow;
import com.dralatro.parenjoy.bean.UserBean;
import com.dralatro.parenjoy.bean.WheelViewItem;
import com.dralatro.parenjoy.bean.event.QuitLoginEvent;
import com.dralatro.parenjoy.bean.event.UploadImgEvent;
import com.dralatro.parenjoy.bean.event.UserUpdateEvent;
import com.dralatro.parenjoy.bean.event.UserUpdateLocationRateEvent;
import com.dralatro.parenjoy.bean.proctocol.user_updateLocationRateBean;
import com.dralatro.parenjoy.bean.proctocol.user_updateValueBean;
import com.dralatro.parenjoy.enume.UpdateUserFlag;
import com.dralatro.parenjoy.mqtt.MqttSender;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.service.MQTTService;
import com.dralatro.parenjoy.utils.AppContext;
import com.dralatro.parenjoy.utils.MyDatabase;
import com.dralatro.parenjoy.utils.STBusiness;
import com.dralatro.parenjoy.utils.STContext;
import com.dralatro.parenjoy.wheelview.WheelView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class MessActivity extends TitleBaseFragmentActivity implements View.OnClickListener {
	private String TAG = "MessActivity";
	private ImageView avatarImg;
	/**
	 * Request codes for the avatar flow. REQUEST_PERMISSION_CAMERA_CODE also has the value 1, but
	 * permission replies and activity results arrive in different callbacks, so the two do not
	 * collide.
	 */
	private static final int REQUESTCODE_PICK = 0;
	private static final int REQUESTCODE_TAKE = 1;
	private static final int REQUESTCODE_CUTTING = 2;
	private static final String IMAGE_FILE_NAME = "avatarImage.jpg";
	/**
	 * Request codes for the child editor activities; each one picks a case in onActivityResult.
	 */
	private final int requestCodeName = 100;
	private final int requestCodeEmail = 200;
	private final int requestCodePhone = 300;
	private final int requestCodeUser = 400;
	private final int requestCodeSex = 500;
	private final int requestCodePassword = 600;
	private RelativeLayout re_sex, re_phone, re_email, re_user, re_password, re_integral;
	private Button btn_quit;

	private SelectPicPopupWindow menuWindow;
	/**
	 * Read once when the activity is constructed. The initializers of curfrequency and sexStr
	 * below read from it, so this field must stay declared above them.
	 */
	private UserBean user = STContext.getInst().getUser();
	private ImageView img_erweima;
	private LinearLayout lin_image;
	private LinearLayout lin_twocode;
	private LinearLayout ll_locationrate;
	private TextView sex, phone, email, tv_user_name, password, tv_locationrate;
	/**
	 * Filled by init() with the six location-rate choices shown in the wheel dialog.
	 */
	private List<WheelViewItem> whellItem = new ArrayList<WheelViewItem>();
	private AlertDialog alertDialog;
	/**
	 * Holds the rate most recently chosen on the wheel; the OK button sends it, and the success
	 * event stores it.
	 */
	private String curfrequency = user.getLocationRate();
	private String sexStr = user.getSex();

	private static ProgressDialog pd;
	LinearLayout linearLayout;

	private static final int REQUEST_PERMISSION_CAMERA_CODE = 1;

	public MessActivity(){

	}

	/**
	 * Handles the two popup buttons; the popup is dismissed first, whichever button was pressed.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.takePhotoBtn:
				// Before Android M there is no runtime permission, so capture starts at once. An
				// IllegalStateException falls back to AskForPermission.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

					try {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes the full image to avatarImage.jpg in the external
						// storage root; the REQUESTCODE_TAKE result reads the same path back.
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
						startActivityForResult(intent, REQUESTCODE_TAKE);
					} catch (IllegalStateException e) {
						AskForPermission("相机", 0);
					}
				} else {
					// On M and later the CAMERA permission is checked first; if it is missing,
					// capture resumes in onRequestPermissionsResult once the permission is
					// granted.
					if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						requestCameraPermission();
					} else {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
						startActivityForResult(intent, REQUESTCODE_TAKE);
					}
				}
				break;
			case R.id.pickPhotoBtn:
				// The gallery returns the chosen image's Uri in data.getData(), which the
				// REQUESTCODE_PICK case passes on to cropping.
				Intent intent = new Intent(Intent.ACTION_PICK, null);

				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, REQUESTCODE_PICK);
				break;
			}
		}
	};

	/**
	 * Reply to the rate update sent from the btn_ok case. Code 1 means success: the wheel dialog
	 * is closed, and the in-memory user, the database and the label all take curfrequency. On any
	 * other code the dialog stays open.
	 */
	public void onEventMainThread(UserUpdateLocationRateEvent event) {
		closeRoundProcessDialog();
		if (event.code == 1) {
			alertDialog.dismiss();
			user.setLocationRate(curfrequency);
			MyDatabase.getInst().updateUser("LOCATION_RATE", curfrequency);
			if (!TextUtils.isEmpty(user.getLocationRate())) {
				// The rate is stored in milliseconds. For example, "3600000" gives 60, then
				// "60分钟", so the label shows "1小时"; "120000" gives "2分钟"; "0" gives 0 and shows
				// "关闭".
				int time = Integer.parseInt(user.getLocationRate()) / 1000 / 60;
				String str = time + "分钟";
				if (str.equals("60分钟")) {
					tv_locationrate.setText("1小时");
				}
				else {
					if (TextUtils.equals("0", user.getLocationRate())){
						tv_locationrate.setText("关闭");
					}else {
						tv_locationrate.setText(Integer.parseInt(user.getLocationRate()) / 1000 / 60 + "分钟");
					}
				}
			}
		}
	}

	/**
	 * Reply to the image upload started in setPicToView. On success the returned URL is sent as a
	 * field 2 value update, and the in-memory icon is set before the server confirms. The progress
	 * dialog closes in both branches.
	 */
	public void onEventMainThread(UploadImgEvent event) {

		if (event.code == 1) {
			closeRoundProcessDialog();
			user_updateValueBean bean = new user_updateValueBean();
			bean.value = event.url;
			bean.field = 2;
			bean.userId = STContext.getInst().getUser().getUserId();
			BusinessManager.getInst().sendUser_updateValue(bean);
			user.setIcon(event.url);
		} else {
			closeRoundProcessDialog();
		}
	}

	/**
	 * Reply to the value update. Its code is compared as a string, while the other events compare
	 * an int. The icon is saved to the database and redrawn only when the code is "1".
	 */
	public void onEventMainThread(UserUpdateEvent event) {
		closeRoundProcessDialog();
		if (TextUtils.equals(event.code, "1")) {
			MyDatabase.getInst().updateUser("ICON", user.getIcon());
			ImageLoader.getInstance().displayImage(user.getIcon(), avatarImg, AppContext.getInst().optionsRound);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_message);
		// Registration comes before any request can be sent, so each reply reaches the
		// onEventMainThread handlers.
		EventBus.getDefault().register(this);
		// Fills the wheel items before any click on the location-rate row can read them.
		init();
		re_sex = (RelativeLayout) findViewById(R.id.rel_sex);
		re_phone = (RelativeLayout) findViewById(R.id.rel_phone);
		re_email = (RelativeLayout) findViewById(R.id.rel_email);
		re_user = (RelativeLayout) findViewById(R.id.rel_user);
		re_password = (RelativeLayout) findViewById(R.id.rel_password);
		re_integral = (RelativeLayout) findViewById(R.id.rel_integral);
		lin_image = (LinearLayout) findViewById(R.id.lin_image);
		lin_twocode = (LinearLayout) findViewById(R.id.lin_erweima);
		btn_quit = (Button) findViewById(R.id.btn_quit);
		ll_locationrate = (LinearLayout) findViewById(R.id.ll_locationrate);
		sex = (TextView) findViewById(R.id.sex);
		phone = (TextView) findViewById(R.id.phone);
		email = (TextView) findViewById(R.id.email);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		password = (TextView) findViewById(R.id.password);
		tv_locationrate = (TextView) findViewById(R.id.tv_locationrate);
		avatarImg = (ImageView) findViewById(R.id.avatarImg);
		img_erweima = (ImageView) findViewById(R.id.img_erweima);

		// A null phone number would throw here. An empty one shows a fixed drawable instead of a
		// generated QR code.
		if (!user.getUserPhone().isEmpty()) {
			img_erweima.setImageBitmap(STBusiness.getInst().Create2DCode(user.getUserPhone(), BarcodeFormat.QR_CODE));
		} else {
			img_erweima.setImageDrawable(getResources().getDrawable(R.drawable.img_weixin_public));
		}
		// Only "1" counts as male; any other value, null included, shows the female label.
		if (TextUtils.equals("1", sexStr)) {
			sex.setText(getString(R.string.boy));
		} else {
			sex.setText(getString(R.string.girl));
		}

		phone.setText(user.getUserPhone());

		email.setText(user.getEmail());

		tv_user_name.setText(user.getUserName());

		if (!TextUtils.isEmpty(user.getLocationRate())) {
			int time = Integer.parseInt(user.getLocationRate()) / 1000 / 60;
			String str = time + "分钟";
			if (str.equals("60分钟")) {
				tv_locationrate.setText("1小时");
			}
			else {
				if (TextUtils.equals("0", user.getLocationRate())){
					tv_locationrate.setText("关闭");
				}else {
					tv_locationrate.setText(Integer.parseInt(user.getLocationRate()) / 1000 / 60 + "分钟");
				}
			}
		}
		// The points row is hidden, though it still gets a click listener below.
		re_integral.setVisibility(View.GONE);//积分功能

		re_sex.setOnClickListener(this);
		re_email.setOnClickListener(this);
		re_user.setOnClickListener(this);
		re_password.setOnClickListener(this);
		re_integral.setOnClickListener(this);
		lin_image.setOnClickListener(this);
		lin_twocode.setOnClickListener(this);
		btn_quit.setOnClickListener(this);
		ll_locationrate.setOnClickListener(this);

		initActionBar(getWindow().getDecorView(), getString(R.string.mymessage), R.drawable.default_btn_back_style, -1,
				-1);

		ImageLoader.getInstance().displayImage(user.getIcon(), avatarImg, AppContext.getInst().optionsRound);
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
	public void onClick(View v) {
		// Built for every click, but only the name and email cases use it.
		Intent intent = new Intent(this, UpdateTextActivity.class);
		switch (v.getId()) {
		case R.id.lin_image:
			// A new popup is made on each click, shown at the bottom of the root layout.
			menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
			menuWindow.showAtLocation((View) findViewById(R.id.messactivity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
					0);
			break;
		case R.id.rel_user:
			// The current text and an UpdateUserFlag value go to the editor; its "rs" result comes
			// back under requestCodeUser.
			intent.putExtra("message", tv_user_name.getText().toString());
			intent.putExtra("id", UpdateUserFlag.USER_NAME.getFlag());
			startActivityForResult(intent, requestCodeUser);
			break;

		case R.id.rel_integral:
			Intent integralIntent = new Intent(this, MyIntegralActivity.class);
			startActivity(integralIntent);
			break;

		case R.id.rel_sex:
			Intent sexIntent = new Intent(this, SexMessageActivity.class);
			sexIntent.putExtra("title", getString(R.string.sextitle));
			// The current sexStr is passed as the preselected value, and the result updates sexStr
			// so the next opening starts from it.
			sexIntent.putExtra("default", sexStr);
			startActivityForResult(sexIntent, requestCodeSex);
			break;

		case R.id.rel_email:
			intent.putExtra("message", email.getText().toString());
			intent.putExtra("id", UpdateUserFlag.EMAIL.getFlag());
			startActivityForResult(intent, requestCodeEmail);
			break;

		case R.id.rel_password:
			Intent passwordIntent = new Intent(this, PasswordMessageActivity.class);
			passwordIntent.putExtra("message", password.getText().toString());
			startActivityForResult(passwordIntent, requestCodePassword);
			break;

		case R.id.lin_erweima:
			// With an empty phone number the QR row does nothing.
			if (!user.getUserPhone().isEmpty()) {
				Intent codeIntent = new Intent(this, TwoCodeActivity.class);
				codeIntent.putExtra("message", user.getUserPhone());
				codeIntent.putExtra("type", "1");
				startActivity(codeIntent);
			}

			break;
		case R.id.ll_locationrate:
			// Finds the wheel index whose id equals the stored rate, for example "300000" gives
			// index 2. With no match the wheel starts at 0, the "关闭" entry.
			int seletion = 0;
			for (int i = 0; i < whellItem.size(); i++) {
				if (TextUtils.equals(user.getLocationRate(), whellItem.get(i).id)) {
					seletion = i;
				}
			}
			View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
			Button btn_ok = (Button) outerView.findViewById(R.id.btn_ok);
			// The OK button inside the dialog routes back into this onClick and reaches the btn_ok
			// case.
			btn_ok.setOnClickListener(this);
			WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
			wv.setOffset(2);
			wv.setItems(whellItem);
			wv.setSeletion(seletion);
			// Each wheel selection overwrites curfrequency; if the user never scrolls, OK sends
			// whatever value curfrequency already held.
			wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
				@Override
				public void onSelected(int selectedIndex, WheelViewItem item) {
					curfrequency = item.id;
				}
			});
			// Kept in a field so the success event can dismiss this dialog.
			alertDialog = new AlertDialog.Builder(MessActivity.this).setView(outerView).show();
			break;
		case R.id.btn_quit:
			AlertDialog.Builder builder = new AlertDialog.Builder(MessActivity.this);
			builder.setTitle("温馨提示");
			builder.setIcon(R.drawable.ic_launcher);
			builder.setMessage("是否退出登录？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// On confirm the screen switches to login and finishes. It then posts
					// QuitLoginEvent, clears the shared GPS map and stores login flag "0" before
					// the MQTT message goes out.
					Intent loginIntent = new Intent();
					loginIntent.setClass(MessActivity.this, LoginActivity.class);
					startActivity(loginIntent);
					finish();
					// After the login flag is cleared, a "$L10"-prefixed JSON with the phone
					// number is sent through MqttSender to sign out the user on that channel.
					EventBus.getDefault().post(new QuitLoginEvent());
					STContext.getInst().mapGpsList.clear();
					MyDatabase.getInst().saveLoginFlag("0");
					JSONObject json = new JSONObject();
					json.put("userPhone", STContext.getInst().getUser().getUserPhone());
					String str = "$L10" + json.toJSONString();
					
					MqttSender.getInst().start(str.getBytes());
					stopService(new Intent(MessActivity.this, MQTTService.class)); // 退出推送：不再接收原用户的消息
				}
			});
			// Cancel does nothing; the dialog simply closes.
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			builder.create();
			builder.setCancelable(true);
			builder.show();
			break;

		case R.id.btn_ok:

			// Sends the selected rate. The dialog stays open until UserUpdateLocationRateEvent
			// reports code 1.
			user_updateLocationRateBean bean = new user_updateLocationRateBean();
			bean.locationRate = curfrequency;
			bean.userId = user.getUserId();
			BusinessManager.getInst().sendUserUpdateLocationRate(bean);
			break;

		}
	}

	private void requestCameraPermission() {
		// Reached only from the Android M and later branch; the answer arrives in
		// onRequestPermissionsResult.
		requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_PERMISSION_CAMERA_CODE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == REQUEST_PERMISSION_CAMERA_CODE && grantResults.length > 0) {
			// Only the first result is read, because only the CAMERA permission is requested. An
			// interrupted request gives empty arrays and counts as cancelled.
			int grantResult = grantResults[0];
			boolean granted = grantResult == PackageManager.PERMISSION_GRANTED;

			// A grant starts the same capture intent as the popup does; a denial shows
			// AskForPermission.
			if (granted) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
				startActivityForResult(intent, REQUESTCODE_TAKE);
			} else {
				AskForPermission("相机", 0);
			}
		}
	}

	@SuppressLint("SdCardPath")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case REQUESTCODE_PICK:// 直接从相册获取
				try {
					// If the gallery returns no intent, the NullPointerException is logged and no
					// crop starts.
					startPhotoZoom(data.getData());
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				break;
			case REQUESTCODE_TAKE:// 调用相机拍照
				// The same file the capture intent was told to write.
				File temp = new File(Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME);
				startPhotoZoom(Uri.fromFile(temp));
				break;
			case REQUESTCODE_CUTTING:// 取得裁剪后的图片

				// The cropped bitmap arrives in the intent's extras; a null intent skips the
				// upload.
				if (data != null) {
					Log.d(TAG, "裁剪开始");
					setPicToView(data);
				}
				break;
			case requestCodeName:
				String rs = data.getExtras().getString("rs");
				String regEx = "\\s*|\t|\r|\n";
				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(rs);
				String rsnew = m.replaceAll("");
				break;
			case requestCodeEmail:

				String rsEmail = data.getExtras().getString("rs");
				email.setText(rsEmail);
				break;
			case requestCodePhone:

				String rsPhone = data.getExtras().getString("rs");
				phone.setText(rsPhone);
				break;
			case requestCodeUser:
				String rsUser = data.getStringExtra("rs");
				tv_user_name.setText(rsUser);
				break;
			case requestCodeSex:

				String rsSex = data.getExtras().getString("rs");
				// Stored so the next opening of the sex editor preselects the new value.
				sexStr = rsSex;
				if (TextUtils.equals(rsSex, "1")) {
					sex.setText(getString(R.string.boy));
				} else {
					sex.setText(getString(R.string.girl));
				}
				break;
			case requestCodePassword:

				String rsPass = data.getExtras().getString("rs");

				password.setText(rsPass);
				break;
			}
		}
	}

	private String urlpath;

	@SuppressLint("NewApi")
	public void startPhotoZoom(Uri uri) {
		Log.d(TAG, "uri:" + uri);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// The crop result carries the bitmap itself in the "data" extra instead of a file, and
		// setPicToView reads it from there.
		intent.putExtra("return-data", true);
		// onActivityResult treats REQUESTCODE_CUTTING as the cropped result and reads the bitmap
		// from the "data" extra.
		startActivityForResult(intent, REQUESTCODE_CUTTING);
	}

	/**
	 * save the cropped picture and upload it as the avatar
	 */
	private void setPicToView(Intent picdata) {
		// Without extras there is no bitmap, so nothing is saved or uploaded.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			// FileUtil writes the bitmap to temphead.jpg and returns its path, which becomes the
			// multipart "image" part.
			urlpath = FileUtil.saveFile(this, "temphead.jpg", photo);
			RequestParams params = new RequestParams();
			try {
				// If the saved file cannot be found, the exception is logged, and neither the
				// upload nor the progress dialog starts.
				params.put("image", new File(urlpath));
				params.put("userId", user.getUserId());
				params.put("mflag", 0);
				BusinessManager.getInst().sendUploadImg(params);
				// The round progress dialog stays up until UploadImgEvent closes it.
				showRoundProcessDialog(this, false);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the six rate choices; each id is the rate in milliseconds as a string, for example
	 * "1800000" / 1000 / 60 = 30 minutes. The ids must match stored rates for the wheel
	 * preselection and the labels to line up. Each call appends, so calling it twice would
	 * duplicate the entries.
	 */
	public void init() {
		WheelViewItem item0 = new WheelViewItem();
		item0.id = "0";
		item0.name = "关闭";
		whellItem.add(item0);
		WheelViewItem item = new WheelViewItem();
		item.id = "120000";
		item.name = "2" + getString(R.string.minute);
		whellItem.add(item);
		WheelViewItem item2 = new WheelViewItem();
		item2.id = "300000";
		item2.name = "5" + getString(R.string.minute);
		whellItem.add(item2);
		WheelViewItem item3 = new WheelViewItem();
		item3.id = "600000";
		item3.name = "10" + getString(R.string.minute);
		whellItem.add(item3);
		WheelViewItem item4 = new WheelViewItem();
		item4.id = "1800000";
		item4.name = "30" + getString(R.string.minute);
		whellItem.add(item4);
		WheelViewItem item5 = new WheelViewItem();
		item5.id = "3600000";
		item5.name = "1" + getString(R.string.hour);
		whellItem.add(item5);
	}
}
