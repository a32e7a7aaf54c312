/*
 * Lets the user set a device's resident area on a Baidu map: the map centre is the area's centre,
 * and a radius picked from a wheel dialog is drawn around it as a circle. Device details come from
 * the intent, which is passed at once to the DeviceInfoEvent handler, or from a query whose answer
 * arrives as that event through EventBus. The handler fills the radius list, builds the map and
 * moves to the stored centre. Every map move redraws the circle. Save sends the centre and radius,
 * and a reply with code 1 returns them to the caller before finishing.
 */
package com.dralatro.parenjoy.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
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

public class CommonLocationActivity extends TitleBaseFragmentActivity implements
		View.OnClickListener {
	
	/**
	 * type and id pick the device for the info query and for the stored icon lookup; on the
	 * SettingActivity path id is the deviceId when type is "1", otherwise the userId.
	 */
	private String type;
	private String id;// ID
	DeviceBean device;
	private Circle circle;
	private CircleOptions circleOptions;
	private Button okButton;
	private OverlayOptions overlayOptions;
	private MapView mMapView = null;
	private BaiduMap mBaiduMap;
	private static final String[] RANGES = { "100米", "300米", "500米", "1公里" };
	private String TAG = "CommonLocationActivity";
	private int currentrangeindex = 0;
	private AlertDialog alertDialog;
	/**
	 * Radius in metres, 0 until a stored radius or a wheel choice sets it; both the drawn circle
	 * and the saved value use it.
	 */
	private int currangeindex, radius = 0;
	private Button rangege;
	
	private List<WheelViewItem> whellItem = new ArrayList<WheelViewItem>();
	/**
	 * List index of the current radius in whellItem, handed to the wheel each time the dialog
	 * opens.
	 */
	int seletion = 0;
	/**
	 * Last map centre read; the result intent reports it after a save.
	 */
	private LatLng position;
	private ImageView imageView1;
	
	public void onEventMainThread(DeviceSetUpResidentLocationEvent event) {
		closeRoundProcessDialog();
		// On any other code only the progress dialog closes and the screen stays open; the
		// result's "longlat" is longitude, comma, latitude in plain double text.
		if (event.code == 1) {
			Intent intent = new Intent();
			intent.putExtra("data", "" + radius);
			intent.putExtra("longlat", position.longitude + "," + position.latitude);
			this.setResult(RESULT_OK, intent);
			this.finish();
		}
	}
	/**
	 * Builds the wheel items and the map and shows the stored centre and radius: when the query
	 * result arrives, or at once with the device the intent carried.
	 */
	public void onEventMainThread(DeviceInfoEvent event) {
		device = event.bean;
		// init appends 21 items to whellItem on each call, so each DeviceInfoEvent received grows
		// the list again.
		init();
		initview();
		if(!TextUtils.isEmpty(device.residentLocation)){
			// residentLocation is "longitude,latitude", so index 1 goes first in LatLng; e.g.
			// "116.400000,39.900000" centres at latitude 39.9, longitude 116.4. Text without
			// exactly two parts leaves the map where initview put it.
			String[] strArray = device.residentLocation.split(",");
			if(strArray.length==2){
				LatLng center = new LatLng(Double.parseDouble(strArray[1]), Double.parseDouble(strArray[0]));
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(center);
				// The move is animated, so the circle below starts at the centre initview read;
				// onMapStatusChange then redraws it at each step of the move.
				mBaiduMap.animateMapStatus(u);
			}
		}
		if(!TextUtils.isEmpty(device.residentRadius)){
			// Integer.parseInt throws on text that is not a whole number.
			radius = Integer.parseInt(device.residentRadius);
		}
		
		circleOptions = new CircleOptions().center(position).radius(radius)
				.fillColor(getResources().getColor(R.color.background_aqqy))
				.stroke(new Stroke(1, getResources().getColor(R.color.black)));
		mBaiduMap.addOverlay(circleOptions);
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate so no further events reach a destroyed screen.
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// mMapView stays null until device info has arrived and initview has run.
		if (mMapView != null)
			mMapView.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mMapView != null)
			mMapView.onPause();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_location);
		EventBus.getDefault().register(this);
		initActionBar(getWindow().getDecorView(), "安全区域",
				R.drawable.default_btn_back_style, -1, -1, R.string.save);
		// The caller must supply a "sendFrom" extra; calling equals on a missing one throws.
		if (getIntent().getStringExtra("sendFrom").equals("SettingActivity")) {

			device = (DeviceBean) getIntent()
					.getSerializableExtra("device");
			type = device.type;
			id = TextUtils.equals("1", device.type) ? device.deviceId : device.userId;
			// 与查询返回时一样：建列表、地图，并显示已保存的中心和半径
			onEventMainThread(new DeviceInfoEvent(device));

		} else {
			type = getIntent().getStringExtra("type");
			id = getIntent().getStringExtra("id");
			// The same id goes in both of the last two arguments; the reply arrives later as a
			// DeviceInfoEvent.
			BusinessManager.getInst().sendDeviceQueryDeviceInfo(type, id, id);
		}

	}

	public void initview() {
		// 初始化地图控件
		mMapView = (MapView) findViewById(R.id.bmapView2);
		mMapView.showZoomControls(false);// 隐藏缩放按钮

		// 设置下拉列表框
		rangege = (Button) findViewById(R.id.btn_rangege);

		// 设置宝贝的头像
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		// type and id come from the extras on the query path and from the device on the
		// SettingActivity path.
		ImageLoader.getInstance().displayImage(
				MyDatabase.getInst().getDeviceBeans(type,id).deviceIcon,
				imageView1, AppContext.getInst().optionsRound);

		mBaiduMap = mMapView.getMap();
		mMapView.setScaleControlPosition(new Point(0, 0));
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(u);
		// position starts as whatever centre the map has after zooming, until the stored centre is
		// applied.
		position = mBaiduMap.getMapStatus().target;
		
		// 设置点击事件
		rangege.setOnClickListener(this);

		// seletion ends at the item whose id equals the stored radius, e.g. "300" gives index 3;
		// with no match it keeps its previous value.
		for (int i = 0; i < whellItem.size(); i++) {
			if (TextUtils.equals(whellItem.get(i).id,device.residentRadius)) {
				seletion = i;
			}
		}
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {


			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
				
			}
			
			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				
			}
			
			@Override
			public void onMapStatusChange(MapStatus status) {
				// Clearing removes every overlay, so only the circle added next is shown.
				mBaiduMap.clear();// 清空该图层所有Marker
				position = mBaiduMap.getMapStatus().target;
				circleOptions = new CircleOptions().center(position).radius(radius)
						.fillColor(getResources().getColor(R.color.background_aqqy))
						.stroke(new Stroke(1, getResources().getColor(R.color.black)));
				mBaiduMap.addOverlay(circleOptions);
				
			}
		});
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

			// onSelected subtracts the same 2 before storing seletion, which goes back to
			// setSeletion when the dialog next opens.
			wv.setOffset(2);
			wv.setItems(whellItem);
			wv.setSeletion(seletion);
			wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
				@Override
				public void onSelected(int selectedIndex, WheelViewItem item) {
					// radius is in metres, e.g. an item id of "300" gives 300; "0" is
					// the first item.
					radius = Integer.parseInt(item.id);
					seletion = selectedIndex - 2;
				}
			});
			// radius changes as soon as the wheel selects an item; closing the dialog without OK
			// keeps that radius, but the circle is redrawn only on the next map move.
			alertDialog = new AlertDialog.Builder(this).setView(outerView)
					.show();
			break;
		case R.id.btn_ok:
			// Each range click builds a new dialog, so this one is dismissed.
			alertDialog.dismiss();
			mBaiduMap.clear();// 清空该图层所有Marker
			// Redraws the circle at the current centre with the radius just chosen.
			position = mBaiduMap.getMapStatus().target;
			circleOptions = new CircleOptions().center(position).radius(radius)
					.fillColor(getResources().getColor(R.color.background_aqqy))
					.stroke(new Stroke(1, getResources().getColor(R.color.black)));
			mBaiduMap.addOverlay(circleOptions);
			break;
		}
	}

	@Override
	public void onLeftButtonClick() {
		finish();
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
	public void onRight1ButtonClick() {

	}

	@Override
	public void onRight2ButtonClick() {

	}

	@Override
	public void onRight3ButtonClick() {
		// 设备信息返回、地图建好之前无可保存
		if (mBaiduMap == null)
			return;
		// Six decimal places with a point whatever the locale, e.g. 116.4 is sent as "116.400000".
		DecimalFormat df = new DecimalFormat("#.000000", new DecimalFormatSymbols(Locale.US));
		// Reads the centre at save time, so it matches what the user sees.
		position = mBaiduMap.getMapStatus().target;
		String lo = df.format(position.longitude);
		String la = df.format(position.latitude);
		
		
		device_setUpResidentLocationBean bean = new device_setUpResidentLocationBean();
		// deviceId is sent even when id was taken from userId.
		bean.deviceId = device.deviceId;
		bean.type = device.type;
		// Longitude first, the same order the DeviceInfoEvent handler splits back.
		bean.residentLocation = lo + "," + la;
		bean.residentRadius = "" + radius;
		BusinessManager.getInst().sendDeviceSetUpResidentLocation(bean);
		// The DeviceSetUpResidentLocationEvent handler closes this dialog when the reply arrives.
		showRoundProcessDialog(this,false);
	}
}
