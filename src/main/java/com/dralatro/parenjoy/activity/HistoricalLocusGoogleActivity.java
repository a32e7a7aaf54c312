/*
 * Shows one calendar day of positions for a device or contact on a Google map. Once the map is
 * ready, load() draws the locally stored track for the chosen day, cut off at the present, and
 * requests the same window from the server. The NewGpsEvent reply redraws from the server's points
 * and adds a photo marker for each point that carries a travelId. Tapping a photo marker fetches
 * that travel and shows its cover, text and image count in a panel whose delete button removes the
 * travel and, on success, its marker. The previous and next day buttons move day and call load()
 * again.
 */
package com.dralatro.parenjoy.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.Gps;
import com.dralatro.parenjoy.bean.event.NewGpsEvent;
import com.dralatro.parenjoy.bean.event.TravelDeleteTravelEvent;
import com.dralatro.parenjoy.bean.event.TravelEvent;
import com.dralatro.parenjoy.bean.proctocol.Travel;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.utils.AppContext;
import com.dralatro.parenjoy.utils.MyDatabase;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 历史轨迹（两个首页共用，谷歌地图）：所选条目一天内的位置连成折线，起点、终点（头像）和有影像的点加标记。
 * 先画本机保存的位置，再向服务器取这一天的轨迹（newGps），用服务器的点重画并标出有旅程影像的点；
 * 点影像标记查看旅程（travel），可删除（travel_deleteTravel）。前一天 / 后一天切换日期。
 */
public class HistoricalLocusGoogleActivity extends TitleBaseFragmentActivity implements View.OnClickListener,
		OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

	/**
	 * type "1" means id is a device id, any other value a user id; icon is the avatar URL used for
	 * the end marker.
	 */
	private String type, id, icon;
	private GoogleMap mMap;
	/** 所选日期的 0 点 */
	private Calendar day = Calendar.getInstance();
	/**
	 * Count of local points in the current window; it decides only whether an empty server reply
	 * should show the no-data toast.
	 */
	private int localCount;
	private TextView tv_date, tv_travel;
	private LinearLayout ll_travel;
	private ImageView iv_travel;
	/** 有影像的点的标记 */
	private Map<Marker, Gps> travelMarkers = new HashMap<Marker, Gps>();
	/**
	 * Marker whose travel the panel shows, kept so a successful delete can take it off the map and
	 * out of travelMarkers.
	 */
	private Marker travelMarker;
	private Travel travel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historical_locus_google);
		EventBus.getDefault().register(this);
		type = getIntent().getStringExtra("type");
		id = getIntent().getStringExtra("id");
		icon = getIntent().getStringExtra("icon");
		String remark = getIntent().getStringExtra("remark");
		initActionBar(getWindow().getDecorView(), TextUtils.isEmpty(remark) ? "历史轨迹" : remark + " 历史轨迹",
				R.drawable.default_btn_back_style, -1, -1);
		tv_date = (TextView) findViewById(R.id.tv_date);
		ll_travel = (LinearLayout) findViewById(R.id.ll_travel);
		iv_travel = (ImageView) findViewById(R.id.iv_travel);
		tv_travel = (TextView) findViewById(R.id.tv_travel);
		findViewById(R.id.btn_prev_day).setOnClickListener(this);
		findViewById(R.id.btn_next_day).setOnClickListener(this);
		findViewById(R.id.btn_travel_delete).setOnClickListener(this);
		// Truncates the current time to local midnight so each window starts on a whole day.
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fg_map)).getMapAsync(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		mMap.moveCamera(CameraUpdateFactory.zoomTo(15));
		mMap.setOnMarkerClickListener(this);
		load();
	}

	/** 所选日期（今天到此刻）的轨迹：先画本机的，再向服务器要 */
	private void load() {
		ll_travel.setVisibility(View.GONE);
		tv_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()));
		long begin = day.getTimeInMillis();
		// The window ends one millisecond before the next midnight or at the present, whichever is
		// earlier; e.g. today at 14:30 gives 14.5 hours, while any past day gives 86399999 ms.
		long end = Math.min(begin + 24 * 60 * 60 * 1000L - 1, System.currentTimeMillis());
		localCount = MyDatabase.getInst().getPositionCount(type, id, begin + "", end + "");
		drawTrack(MyDatabase.getInst().getPositionGoogleList(type, id, begin + "", end + ""));

		RequestParams params = new RequestParams();
		// Type "1" sends id as deviceId, anything else as userId; durationTimep carries the window
		// length in milliseconds.
		if (TextUtils.equals("1", type)) {
			params.put("deviceId", id);
		} else {
			params.put("userId", id);
		}
		params.put("type", type);
		params.put("dateTime", begin);
		params.put("durationTimep", end - begin);
		BusinessManager.getInst().sendNewGps(params);
		showRoundProcessDialog(this, false);
	}

	/** 折线（同陪伴模式的颜色和宽度），起点标记，终点为头像标记 */
	private void drawTrack(List<LatLng> points) {
		// Clearing the map removes every marker, so travelMarkers is emptied with it to drop keys
		// for markers that no longer exist.
		mMap.clear();
		travelMarkers.clear();
		if (points.isEmpty()) {
			return;
		}
		LatLng last = points.get(points.size() - 1);
		mMap.addPolyline(new PolylineOptions().width(5).color(Color.rgb(243, 112, 67)).addAll(points));
		mMap.addMarker(new MarkerOptions().position(points.get(0)));
		// The end marker is an item_map_icon view with its badge hidden, rendered to a bitmap
		// through AccompanyGoogleActivity.convertViewToBitmap.
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_map_icon, null);
		view.findViewById(R.id.tv_badge).setVisibility(View.GONE);
		ImageLoader.getInstance().displayImage(icon, (ImageView) view.findViewById(R.id.imageView1),
				AppContext.getInst().optionsRound);
		mMap.addMarker(new MarkerOptions().position(last)
				.icon(BitmapDescriptorFactory.fromBitmap(AccompanyGoogleActivity.convertViewToBitmap(view))));
		mMap.moveCamera(CameraUpdateFactory.newLatLng(last));
	}

	// 服务器返回的轨迹：重画，并给有旅程影像的点加影像标记
	public void onEventMainThread(NewGpsEvent event) {
		closeRoundProcessDialog();
		// An empty server reply leaves the local track on screen; the toast appears only when
		// there was no local data either.
		if (event.list == null || event.list.isEmpty()) {
			if (localCount == 0) {
				AppContext.getInst().showToast(R.string.no_position_data);
			}
			return;
		}
		List<LatLng> points = new ArrayList<LatLng>();
		List<Gps> gpsList = new ArrayList<Gps>();
		// A point with missing or unparsable coordinates is dropped from both lists together,
		// which keeps points.get(i) matching gpsList.get(i) in the photo-marker loop.
		for (Gps gps : event.list) {
			try {
				points.add(new LatLng(Double.parseDouble(gps.lat), Double.parseDouble(gps.lng)));
				gpsList.add(gps);
			} catch (NumberFormatException | NullPointerException e) {
			}
		}
		drawTrack(points);
		for (int i = 0; i < gpsList.size(); i++) {
			if (!TextUtils.isEmpty(gpsList.get(i).travelId)) {
				travelMarkers.put(mMap.addMarker(new MarkerOptions().position(points.get(i)).icon(BitmapDescriptorFactory
						.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.home_photo)))), gpsList.get(i));
			}
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Gps gps = travelMarkers.get(marker);
		if (gps == null) {
			// Returning false for markers that are not photo markers lets the map run its default
			// marker-click behaviour.
			return false;
		}
		travelMarker = marker;
		BusinessManager.getInst().sendtravel(gps.id, id);
		showRoundProcessDialog(this, false);
		return true;
	}

	// 查看足迹：封面、文字和影像数
	public void onEventMainThread(TravelEvent event) {
		closeRoundProcessDialog();
		if (TextUtils.equals("1", event.code) && event.travel != null) {
			travel = event.travel;
			String cover = travel.coverUrl;
			// Falls back to the first image when coverUrl is empty; e.g. content "trip" with 3
			// images gives "trip\n共 3 张影像".
			if (TextUtils.isEmpty(cover) && travel.imageList != null && travel.imageList.length > 0) {
				cover = travel.imageList[0];
			}
			ImageLoader.getInstance().displayImage(cover, iv_travel);
			tv_travel.setText((travel.content == null ? "" : travel.content) + "\n共 "
					+ (travel.imageList == null ? 0 : travel.imageList.length) + " 张影像");
			ll_travel.setVisibility(View.VISIBLE);
		} else {
			AppContext.getInst().showToast("没有找到这条足迹");
		}
	}

	// 删除足迹：去掉影像标记
	public void onEventMainThread(TravelDeleteTravelEvent event) {
		closeRoundProcessDialog();
		if (TextUtils.equals("1", event.code)) {
			AppContext.getInst().showToast("删除成功");
			ll_travel.setVisibility(View.GONE);
			// The marker is removed only after the server confirms; a failed delete leaves the
			// panel and marker in place.
			if (travelMarker != null) {
				travelMarkers.remove(travelMarker);
				travelMarker.remove();
				travelMarker = null;
			}
		} else {
			AppContext.getInst().showToast("删除失败");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_prev_day:
			day.add(Calendar.DAY_OF_MONTH, -1);
			load();
			break;
		case R.id.btn_next_day:
			// 不能超过今天
			if (day.getTimeInMillis() + 24 * 60 * 60 * 1000L <= System.currentTimeMillis()) {
				day.add(Calendar.DAY_OF_MONTH, 1);
				load();
			}
			break;
		case R.id.btn_travel_delete:
			new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("确定删除这条足迹吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Deletes by the travelId of the travel last loaded into the panel,
							// which holds this delete button.
							BusinessManager.getInst().sendtravel_deleteTravel(travel.travelId);
							showRoundProcessDialog(HistoricalLocusGoogleActivity.this, false);
						}
					}).setNegativeButton("取消", null).show();
			break;
		default:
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
}
