/*
 * Lets the user set a device's resident area on a Google map: the camera centre is the area's
 * centre, and a radius from a wheel dialog is drawn as a circle around it. Device details come
 * from the intent or from a query answered by a DeviceInfoEvent. Either way init and initview run,
 * and initview asks the map fragment for its map. onMapReady sets the controls and zoom, moves to
 * the stored centre and reads the stored radius. onCameraIdle redraws the circle whenever the
 * camera stops. Save sends the centre and radius, and a reply with code 1 returns them to the
 * caller.
 */
package com.dralatro.parenjoy.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.DeviceBean;
import com.dralatro.parenjoy.bean.WheelViewItem;
import com.dralatro.parenjoy.bean.event.DeviceInfoEvent;
import com.dralatro.parenjoy.bean.event.DeviceSetUpResidentLocationEvent;
import com.dralatro.parenjoy.bean.proctocol.device_setUpResidentLocationBean;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.utils.AppContext;
import com.dralatro.parenjoy.utils.MyDatabase;
import com.dralatro.parenjoy.wheelview.WheelView;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommonLocationGoogleActivity extends TitleBaseFragmentActivity 
implements View.OnClickListener,OnMapReadyCallback
,GoogleMap.OnCameraIdleListener{
	SupportMapFragment mapFragment;
	private String type;
	private String id;// ID
	private CircleOptions circleOptions;
	private Button okButton;
	private static final String[] RANGES = { "100米", "300米", "500米", "1公里" };
	private String TAG = "CommonLocationGoogleActivity";
	private int radius = 0;
	private AlertDialog alertDialog;
	private Button rangege;
	private List<WheelViewItem> whellItem = new ArrayList<WheelViewItem>();
	int seletion = 0;
	private LatLng position;
	private ImageView imageView1;
	/**
	 * Null until onMapReady; the OK and save handlers check it before touching the map.
	 */
	private GoogleMap mMap;
	// 控制地图上按钮
	private UiSettings uiSettings;
	DeviceBean device;
	public void onEventMainThread(DeviceSetUpResidentLocationEvent event) {
		closeRoundProcessDialog();
		// On any other code only the progress dialog closes; "longlat" is longitude, comma,
		// latitude in plain double text.
		if (event.code == 1) {
			Intent intent = new Intent();
			intent.putExtra("data", "" + radius);
			intent.putExtra("longlat", position.longitude + "," + position.latitude);
			this.setResult(RESULT_OK, intent);
			this.finish();
		}
	}
	public void onEventMainThread(DeviceInfoEvent event) {
		device = event.bean;
		// Builds the radius list and asks for the map; the circle waits for onMapReady and the
		// first camera idle.
		init();
		initview();
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_location_google);
		EventBus.getDefault().register(this);
		initActionBar(getWindow().getDecorView(), "常驻位置",
				R.drawable.default_btn_back_style, -1, -1, R.string.save);
		// The caller must supply a "sendFrom" extra; calling equals on a missing one throws.
		if (getIntent().getStringExtra("sendFrom").equals("SettingActivity")) {

			device = (DeviceBean) getIntent()
					.getSerializableExtra("device");
			type = device.type;
			// For type "1" the device is looked up by deviceId, otherwise by userId.
			id = TextUtils.equals("1", device.type) ? device.deviceId : device.userId;
			init();
			initview();

		} else {
			type = getIntent().getStringExtra("type");
			id = getIntent().getStringExtra("id");
			// The same id fills both of the last two arguments; the reply comes back as a
			// DeviceInfoEvent.
			BusinessManager.getInst().sendDeviceQueryDeviceInfo(type, id, id);
		}
		// The range button is wired only here, after either path above has run.
		rangege = (Button) findViewById(R.id.btn_rangege);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		rangege.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_rangege:
			View outerView = LayoutInflater.from(this).inflate(
					R.layout.wheel_view, null);
			WheelView wv = (WheelView) outerView
					.findViewById(R.id.wheel_view_wv);
			okButton = (Button) outerView.findViewById(R.id.btn_ok);
			okButton.setOnClickListener(this);

			wv.setOffset(2);
			wv.setItems(whellItem);
			wv.setSeletion(seletion);
			wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
				@Override
				public void onSelected(int selectedIndex, WheelViewItem item) {
					// Radius in metres from the item id, e.g. "500" gives 500; the change takes
					// effect on the map only after OK or the next camera stop.
					radius = Integer.parseInt(item.id);
					// The 2 matches setOffset(2), turning the wheel's index into the list index
					// that setSeletion takes.
					seletion = selectedIndex - 2;
				}
			});
			alertDialog = new AlertDialog.Builder(this).setView(outerView)
					.show();
			break;
		case R.id.btn_ok:
			alertDialog.dismiss();
			// mMap is set only in onMapReady; before that the circle is drawn by onCameraIdle.
			if (mMap == null)
				break;
			mMap.clear();// 清空该图层所有Marker
			// Reads the camera centre so the circle follows the current view with the new radius.
			position = mMap.getCameraPosition().target;
			circleOptions= new CircleOptions().center(position).strokeWidth(2).radius(radius)
			.fillColor(getResources().getColor(R.color.background_aqqy));
			mMap.addCircle(circleOptions);
			break;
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
	public void onRight3ButtonClick() {
		// 设备信息和地图就绪之前无可保存
		if (mMap == null)
			return;
		// Six decimal places with a point whatever the locale, e.g. 39.9 is sent as "39.900000".
		DecimalFormat df = new DecimalFormat("#.000000", new DecimalFormatSymbols(Locale.US));
		position = mMap.getCameraPosition().target;
		String lo = df.format(position.longitude);
		String la = df.format(position.latitude);
		device_setUpResidentLocationBean bean = new device_setUpResidentLocationBean();
		// deviceId is sent even when id came from userId.
		bean.deviceId = device.deviceId;
		bean.type = device.type;
		// Longitude first, the same order onMapReady splits back.
		bean.residentLocation = lo + "," + la;
		bean.residentRadius = "" + radius;
		BusinessManager.getInst().sendDeviceSetUpResidentLocation(bean);
		showRoundProcessDialog(this,false);
	}
	public void initview() {
		// 初始化地图控件
		mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fg_map);
		// onMapReady runs later on the main thread once the map is available.
		mapFragment.getMapAsync(this);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		// On the SettingActivity path type and id come from the device passed in.
		ImageLoader.getInstance().displayImage(
				MyDatabase.getInst().getDeviceBeans(type,id).deviceIcon,
				imageView1, AppContext.getInst().optionsRound);

		

		// seletion ends at the item whose id equals the stored radius, e.g. "1000" gives index 10;
		// with no match it keeps its previous value.
		for (int i = 0; i < whellItem.size(); i++) {
			if (TextUtils.equals(whellItem.get(i).id,device.residentRadius)) {
				seletion = i;
			}
		}
	}

	/**
	 * Builds 21 items: id "0" labelled with the close string, then ids 100 to 2000 in steps of
	 * 100.
	 */
	public void init() {
		WheelViewItem item = new WheelViewItem();
		item.id = "0";
		item.name = getString(R.string.close);
		whellItem.add(item);
		for (int i = 1; i < 21; i++) {
			WheelViewItem item1 = new WheelViewItem();
			item1.id = "" + i * 100;
			item1.name = item1.id + getString(R.string.m_num);
			whellItem.add(item1);
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		uiSettings = mMap.getUiSettings();
		
		uiSettings.setCompassEnabled(false);// 指南针
		uiSettings.setMapToolbarEnabled(false);//返回按钮和导航
		uiSettings.setZoomControlsEnabled(true);//加减缩放
		uiSettings.setMyLocationButtonEnabled(false);//定位
		// Zoom 15 is applied before the centre move, so the stored centre shows at that zoom.
		mMap.moveCamera(CameraUpdateFactory.zoomTo(15f));
		// Registered before the camera moves to the stored centre, so that move ends in an idle
		// callback that draws the circle.
		mMap.setOnCameraIdleListener(this); 
		if(!TextUtils.isEmpty(device.residentLocation)){
			String[] strArray = device.residentLocation.split(",");
			if(strArray.length==2){
				// Index 1 is latitude because the stored string is "longitude,latitude", e.g.
				// "116.400000,39.900000" gives latitude 39.9, longitude 116.4.
				LatLng center = new LatLng(Double.parseDouble(strArray[1]), Double.parseDouble(strArray[0]));
				mMap.moveCamera(CameraUpdateFactory.newLatLng(center));
			}
		}
		// radius is set after the camera moves; if the idle callback fires first, that circle uses
		// the previous radius until the camera next stops.
		if(!TextUtils.isEmpty(device.residentRadius)){
			radius = Integer.parseInt(device.residentRadius);
		}
	}
	@Override
	public void onCameraIdle() {
		// Each stop reads the new centre and replaces every shape with one circle of the current
		// radius.
		position = mMap.getCameraPosition().target;
		mMap.clear();// 清空该图层所有Marker
		circleOptions= new CircleOptions().center(position).radius(radius).strokeWidth(2)
				.fillColor(getResources().getColor(R.color.background_aqqy));
		mMap.addCircle(circleOptions);
		
		
	}
}
