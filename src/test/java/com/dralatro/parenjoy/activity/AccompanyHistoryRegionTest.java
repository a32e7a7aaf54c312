/*
 * Drives the accompany, history and safe-region screens through Robolectric, each in both its
 * Google map and its Baidu map activity, against the server and MQTT broker that AppTest starts.
 * Helpers log in, bind a device that already has one fix, and build the extras the app's own
 * screens pass. shown turns the map's lines, markers and circles, in the map's own order, plus the
 * camera target, into one string. expect waits until that string matches, so each step is checked
 * against what the map holds.
 */
package com.dralatro.parenjoy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.dralatro.parenjoy.AppTest;
import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.Gps;
import com.dralatro.parenjoy.bean.UserDeviceBean;
import com.dralatro.parenjoy.bean.VoiceBean;
import com.dralatro.parenjoy.bean.event.BindDeviceEvent;
import com.dralatro.parenjoy.bean.event.DeleteDeviceEvent;
import com.dralatro.parenjoy.bean.event.DeviceChageAccompanyStateEvent;
import com.dralatro.parenjoy.bean.event.DeviceInfoEvent;
import com.dralatro.parenjoy.bean.event.DeviceSetUpResidentLocationEvent;
import com.dralatro.parenjoy.bean.event.GpsListEvent;
import com.dralatro.parenjoy.bean.event.NewGpsEvent;
import com.dralatro.parenjoy.bean.event.TravelCreateTravelEvent;
import com.dralatro.parenjoy.bean.event.TravelEvent;
import com.dralatro.parenjoy.bean.proctocol.device_bindUserDeviceBean;
import com.dralatro.parenjoy.bean.proctocol.device_queryUserDeviceBean;
import com.dralatro.parenjoy.bean.proctocol.device_setUpResidentLocationBean;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.utils.AppContext;
import com.dralatro.parenjoy.utils.AudioRecord;
import com.dralatro.parenjoy.utils.MyDatabase;
import com.dralatro.parenjoy.utils.OnAudioRecorderListener;
import com.dralatro.parenjoy.utils.STContext;
import com.dralatro.parenjoy.wheelview.WheelView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.apache.commons.lang.StringUtils;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: accompany, history track and safe region, on the Google and the Baidu map. */
public class AccompanyHistoryRegionTest extends AppTest {
	/**
	 * In the test loops, index 0 picks the Google activity and index 1 the Baidu one.
	 */
	private static final List<Class<? extends Activity>> ACCOMPANY = Arrays.asList(AccompanyGoogleActivity.class, AccompanyActivity.class);
	private static final List<Class<? extends Activity>> REGION = Arrays.asList(CommonLocationGoogleActivity.class, CommonLocationActivity.class);

	/** Binds the device, which has one fix, and loads the list and positions as the main screen does. */
	private static void bound(String me, String deviceId, String phone) {
		// The imei is built from the id the same way entry builds it, so the screen and the server
		// agree.
		server.addDevice(deviceId, "86000000" + deviceId + "0", phone, "2");
		// Longitude comes before latitude, so this one-minute-old fix shows as 39.90,116.40.
		server.addPosition(deviceId, 116.40, 39.90, System.currentTimeMillis() - 60000, 80);
		// Registered before the bind is sent, so no reply can slip past.
		Events events = new Events();
		device_bindUserDeviceBean b = new device_bindUserDeviceBean();
		b.deviceNo = deviceId;
		b.userId = me;
		BusinessManager.getInst().sendDevice_bindUserDevice(b);
		events.await(BindDeviceEvent.class);
		device_queryUserDeviceBean q = new device_queryUserDeviceBean();
		q.userId = me;
		q.mflag = "1";
		BusinessManager.getInst().sendDevice_queryUserDevice(q);
		// Waits until each stored device has had its GpsListEvent and this device's position is
		// saved.
		waitFor(() -> events.seen.stream().filter(o -> o instanceof GpsListEvent).count() == MyDatabase.getInst().getDeviceList().size()
				&& MyDatabase.getInst().getPositionGoogle("1", deviceId) != null);
		// Stops collecting, so later events don't pile up here.
		EventBus.getDefault().unregister(events);
	}

	/** The extras the main screens pass to accompany and history. */
	private static Intent entry(String deviceId, String phone) {
		return new Intent().putExtra("type", "1").putExtra("id", deviceId).putExtra("imei", "86000000" + deviceId + "0")
				.putExtra("userPhone", phone).putExtra("remark", "小宝").putExtra("icon", "");
	}

	private static GoogleMap googleMap(Activity a) {
		// getMapAsync answers through a callback, so the map is awaited while the main looper
		// runs.
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager()
				.findFragmentById(R.id.fg_map)).getMapAsync(m -> map[0] = m);
		waitFor(() -> map[0] != null);
		return map[0];
	}

	private static BaiduMap baiduMap(Activity a) {
		View v = a.findViewById(R.id.bmapView);
		// Each screen uses one of the two ids.
		return ((MapView) (v != null ? v : a.findViewById(R.id.bmapView2))).getMap();
	}

	private static boolean baidu(Activity a) {
		return a instanceof AccompanyActivity || a instanceof CommonLocationActivity;
	}

	private static String pt(double lat, double lng) {
		// Locale.ROOT keeps the decimal point a dot; for example, 39.904 and 116.4 give
		// 39.90,116.40.
		return String.format(Locale.ROOT, "%.2f,%.2f", lat, lng);
	}

	/** What the map shows, e.g. "line 39.91,116.41 39.92,116.42; marker 39.92,116.42; camera 39.92,116.42". */
	private static String shown(Activity a) {
		StringBuilder s = new StringBuilder();
		if (baidu(a)) {
			BaiduMap map = baiduMap(a);
			// Each Baidu overlay is read as a line with all its points, as a marker, or else as a
			// circle with its radius as stored.
			for (Overlay o : map.overlays) {
				if (o.options instanceof com.baidu.mapapi.map.PolylineOptions) {
					s.append("line");
					for (com.baidu.mapapi.model.LatLng p : ((com.baidu.mapapi.map.PolylineOptions) o.options).points) {
						s.append(' ').append(pt(p.latitude, p.longitude));
					}
				} else if (o.options instanceof com.baidu.mapapi.map.MarkerOptions) {
					com.baidu.mapapi.model.LatLng p = ((com.baidu.mapapi.map.MarkerOptions) o.options).position;
					s.append("marker ").append(pt(p.latitude, p.longitude));
				} else {
					// Anything that is not a line or a marker is read as a circle.
					com.baidu.mapapi.map.CircleOptions c = (com.baidu.mapapi.map.CircleOptions) o.options;
					s.append("circle ").append(pt(c.center.latitude, c.center.longitude)).append(' ').append(c.radius);
				}
				s.append("; ");
			}
			return s.append("camera ").append(pt(map.getMapStatus().target.latitude, map.getMapStatus().target.longitude)).toString();
		}
		GoogleMap map = googleMap(a);
		// Google shapes are read the same way, with the radius cut to whole metres.
		for (Object o : map.shapes) {
			if (o instanceof Polyline) {
				s.append("line");
				for (LatLng p : ((Polyline) o).points) {
					s.append(' ').append(pt(p.latitude, p.longitude));
				}
			} else if (o instanceof Marker) {
				s.append("marker ").append(pt(((Marker) o).getPosition().latitude, ((Marker) o).getPosition().longitude));
			} else {
				CircleOptions c = (CircleOptions) o;
				s.append("circle ").append(pt(c.center.latitude, c.center.longitude)).append(' ').append((int) c.radius);
			}
			s.append("; ");
		}
		LatLng target = map.getCameraPosition().target;
		return s.append("camera ").append(pt(target.latitude, target.longitude)).toString();
	}

	private static void expect(Activity a, String map) {
		// waitFor runs the looper until the maps match. On a timeout, assertEquals gives an
		// expected-versus-actual message instead of a bare timeout.
		try {
			waitFor(() -> map.equals(shown(a)));
		} catch (AssertionError e) {
			assertEquals(map, shown(a));
		}
	}

	@Test
	public void accompanyFollowsTheDevice() {
		String me = loggedIn("13800070001", "secret1");
		shadowOf(AppContext.getInst()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		Location own = new Location(LocationManager.GPS_PROVIDER);
		own.setLatitude(39.80);
		own.setLongitude(116.50);
		shadowOf((LocationManager) AppContext.getInst().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, own);
		// Round 0 uses device 700000 with phone 13800071000, and round 1 uses 700001 with
		// 13800071001, each on its own screen variant.
		for (int i = 0; i < 2; i++) {
			String dev = "70000" + i, phone = "13800071" + dev.substring(3);
			bound(me, dev, phone);
			Events events = new Events();
			// The state is set to 0 before the screen opens, and the reply must carry code 1.
			BusinessManager.getInst().sendDeviceChageAccompanyState(dev, "0");
			assertEquals("1", events.await(DeviceChageAccompanyStateEvent.class).code);
			ActivityController<? extends Activity> c = Robolectric.buildActivity(ACCOMPANY.get(i), entry(dev, phone)).setup();
			Activity a = c.get();
			// At first only the bound fix shows, as a marker with the camera on it and no line.
			// notRemain stays false while the screen is up.
			expect(a, "marker 39.90,116.40; camera 39.90,116.40");
			assertFalse(STContext.getInst().notRemain);

			// A fix 2 s old. Twenty seconds of looper time run whatever the screen has posted in
			// that span.
			server.addPosition(dev, 116.41, 39.91, System.currentTimeMillis() - 2000, 80);
			ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
			// The line starts with the new fix; the bound fix is not part of it.
			expect(a, "line 39.91,116.41; marker 39.91,116.41; camera 39.91,116.41");
			server.addPosition(dev, 116.42, 39.92, System.currentTimeMillis() - 1000, 80);
			ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
			expect(a, "line 39.91,116.41 39.92,116.42; marker 39.92,116.42; camera 39.92,116.42");

			a.findViewById(R.id.iv_my_location).performClick();
			// The button moves only the camera, to the last known location set above.
			expect(a, "line 39.91,116.41 39.92,116.42; marker 39.92,116.42; camera 39.80,116.50");
			// The activity itself is the sensor listener: pausing removes it and resuming adds it
			// back.
			SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
			c.pause();
			assertFalse(shadowOf(sm).hasListener((SensorEventListener) a));
			c.resume();
			assertTrue(shadowOf(sm).hasListener((SensorEventListener) a));

			// Cleared so the await below finds the event sent on leaving, not the earlier one.
			events.seen.clear();
			EventBus.getDefault().post(new DeleteDeviceEvent(phone));
			// The delete event is handled during post, so the screen is already finishing.
			assertTrue(a.isFinishing());
			c.pause().stop().destroy();
			// Leaving sends accompany state 1 with code 1 and sets notRemain.
			DeviceChageAccompanyStateEvent left = events.await(DeviceChageAccompanyStateEvent.class);
			assertEquals("1", left.accompanyState);
			assertEquals("1", left.code);
			assertTrue(STContext.getInst().notRemain);
		}
	}

	private static void touch(View v, int action) {
		// A one-pointer event at (10, 10), with both times 0.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	@Test
	public void holdToTalkPublishesTheVoice() throws Exception {
		// me is the phone number; id is the user id the server gave.
		String me = "13800070020", id = loggedIn(me, "secret1");
		List<String> got = Collections.synchronizedList(new ArrayList<>());
		// ISO-8859-1 maps each byte to one char, so string offsets equal byte offsets in the
		// payload.
		MqttClient pull = mqttPeer("Server_pull", (IMqttMessageListener) (topic, m) -> got.add(new String(m.getPayload(), StandardCharsets.ISO_8859_1)));
		for (int i = 0; i < 2; i++) {
			String dev = "70002" + i, phone = "13800071" + dev.substring(3);
			bound(id, dev, phone);
			Activity a = Robolectric.buildActivity(ACCOMPANY.get(i), entry(dev, phone)).setup().get();
			View speak = a.findViewById(R.id.bt_press_speak);
			// Lets the screen finish its start-up work before the press.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			touch(speak, MotionEvent.ACTION_DOWN);
			// The bytes written at the recorder's output path are what the published message must
			// carry.
			MediaRecorder recorder = ReflectionHelpers.getField(AudioRecord.getInst(), "recorder");
			Files.write(Paths.get(shadowOf(recorder).getOutputPath()), ("#!AMR\nvoice" + i).getBytes());
			// The hold must pass one second; the quick press below shows the short-recording toast
			// instead.
			Thread.sleep(1000);
			touch(speak, MotionEvent.ACTION_UP);
			// Each round adds one more message.
			int n = i + 1;
			waitFor(() -> got.size() == n);
			// The first 44 chars are $C18 (4 chars) plus the user phone and the imei, each
			// zero-padded to 20.
			assertEquals("$C18" + StringUtils.leftPad(me, 20, "0") + StringUtils.leftPad("86000000" + dev + "0", 20, "0"),
					got.get(i).substring(0, 44));
			// The file's bytes start at char 54 of the payload.
			assertEquals(54, got.get(i).indexOf("#!AMR\nvoice" + i));
			List<VoiceBean> saved = MyDatabase.getInst().getMessageList(phone);
			assertEquals(1, saved.size());
			assertEquals(VoiceBean.FromToType.CHAT_FROM.toString(), saved.get(0).fromToType);
			if (baidu(a)) { // the level polling ends by itself
				ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
				// Three seconds later, the screen's runnable is no longer queued on its handler.
				assertFalse(ReflectionHelpers.<Handler>getField(a, "handler").hasCallbacks(ReflectionHelpers.getField(a, "runnable")));
			}

			// A press released at once gives a toast, and no second message is stored.
			touch(speak, MotionEvent.ACTION_DOWN);
			touch(speak, MotionEvent.ACTION_UP);
			waitFor(() -> "录音小于1秒".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(1, MyDatabase.getInst().getMessageList(phone).size());
			// Reset so the next round waits for a fresh toast.
			ShadowToast.reset();

			// Exit asks first, and confirming finishes the screen.
			a.findViewById(R.id.btn_exit).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(a::isFinishing);
		}
		pull.disconnect();
	}

	@Test
	public void accompanyOpensWithoutTheRecordPermission() {
		bound(loggedIn("13800070060", "secret1"), "700060", "13800071060");
		// The real instance is kept and put back in finally, so later tests record normally.
		AudioRecord real = AudioRecord.getInst();
		// A recorder whose start throws, with the message that the record permission is missing.
		ReflectionHelpers.setStaticField(AudioRecord.class, "inst", new AudioRecord() {
			@Override
			public synchronized void start(OnAudioRecorderListener l) {
				throw new IllegalStateException("no record permission");
			}
		});
		try {
			Activity a = Robolectric.buildActivity(AccompanyGoogleActivity.class, entry("700060", "13800071060")).setup().get();
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			// The screen asks for the permission in a dialog and stays open.
			assertEquals("权限申请", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			assertFalse(a.isFinishing());
		} finally {
			ReflectionHelpers.setStaticField(AudioRecord.class, "inst", real);
		}
	}

	@Test
	public void historyShowsTheDayAndTheTravelOfAPoint() {
		String me = loggedIn("13800070030", "secret1");
		bound(me, "700030", "13800071030");
		// Midnight at the start of today.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long now = System.currentTimeMillis();
		// One fix falls an hour before midnight, so it belongs to yesterday; three more fall in
		// the last three seconds, besides the bound one.
		server.addPosition("700030", 116.30, 39.80, today.getTimeInMillis() - 3600000, 80);
		server.addPosition("700030", 116.41, 39.91, now - 3000, 80);
		server.addPosition("700030", 116.42, 39.92, now - 2000, 80);
		server.addPosition("700030", 116.43, 39.93, now - 1000, 80);
		Events events = new Events();
		HistoricalLocusGoogleActivity a = Robolectric.buildActivity(HistoricalLocusGoogleActivity.class,
				entry("700030", "13800071030")).setup().get();
		// Today's fixes in track order; day.get(2) is the one at 39.92,116.42.
		List<Gps> day = events.await(NewGpsEvent.class).list;
		// The line runs through all four of today's fixes, with markers at its first and last
		// point.
		String track = "line 39.90,116.40 39.91,116.41 39.92,116.42 39.93,116.43; marker 39.90,116.40; marker 39.93,116.43; ";
		expect(a, track + "camera 39.93,116.43");

		// Attaches a travel named 公园, with two picture links split by ';', to that fix.
		BusinessManager.getInst().sendtravel_createTravel("", day.get(2).id, "700030", "", "http://pic/1.jpg;http://pic/2.jpg", "公园");
		assertEquals("1", events.await(TravelCreateTravelEvent.class).code);
		String yesterdayTrack = "line 39.80,116.30; marker 39.80,116.30; marker 39.80,116.30; camera 39.80,116.30";
		// Yesterday has one fix, so the line has one point and both markers sit on it.
		a.findViewById(R.id.btn_prev_day).performClick();
		expect(a, yesterdayTrack);
		Calendar yesterday = (Calendar) today.clone();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// The date label follows, in yyyy-MM-dd.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()),
				((TextView) a.findViewById(R.id.tv_date)).getText().toString());
		// Two days back there are no fixes: a toast appears, the map is emptied, and the camera
		// stays where it was.
		a.findViewById(R.id.btn_prev_day).performClick();
		waitFor(() -> a.getString(R.string.no_position_data).equals(ShadowToast.getTextOfLatestToast()));
		expect(a, "camera 39.80,116.30");
		a.findViewById(R.id.btn_next_day).performClick();
		expect(a, yesterdayTrack);
		a.findViewById(R.id.btn_next_day).performClick();
		// Back on today, the travel shows as a third marker on its fix.
		expect(a, track + "marker 39.92,116.42; camera 39.93,116.43");

		GoogleMap map = googleMap(a);
		// shapes.get(3) is that travel marker, after the line and the two end markers.
		map.markerClickListener.onMarkerClick((Marker) map.shapes.get(3));
		events.await(TravelEvent.class);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_travel).getVisibility());
		// Shows the travel's name and the count of its two pictures.
		assertEquals("公园\n共 2 张影像", ((TextView) a.findViewById(R.id.tv_travel)).getText().toString());
		a.findViewById(R.id.btn_travel_delete).performClick();
		// Confirming the delete removes the travel marker and hides the panel.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		expect(a, track + "camera 39.93,116.43");
		assertEquals(View.GONE, a.findViewById(R.id.ll_travel).getVisibility());
	}

	/** Stores a safe region on the server, as an earlier save would have. */
	private static void resident(String deviceId, String location, String radius) {
		// Registered before sending so the reply is caught. This reply's code is an int.
		Events events = new Events();
		device_setUpResidentLocationBean b = new device_setUpResidentLocationBean();
		b.type = "1";
		b.deviceId = deviceId;
		// Stored as longitude,latitude with six decimals.
		b.residentLocation = location;
		b.residentRadius = radius;
		BusinessManager.getInst().sendDeviceSetUpResidentLocation(b);
		assertEquals(1, events.await(DeviceSetUpResidentLocationEvent.class).code);
		EventBus.getDefault().unregister(events);
	}

	/** Opens the wheel, turns it to the radius as a drag would leave it and confirms. */
	private static void pickRadius(Activity a, int metres) {
		// Opens the radius wheel; idling lays it out so the row heights are known.
		a.findViewById(R.id.btn_rangege).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ShadowLooper.idleMainLooper();
		WheelView wheel = dialog.findViewById(R.id.wheel_view_wv);
		// Scrolls by whole rows, so list item metres / 100 becomes the selected one, for example
		// row 15 for 1500.
		wheel.scrollTo(0, metres / 100 * ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight());
		// The release starts the wheel's 50 ms checks. 200 ms of looper time lets the second check
		// see the scroll at rest and report the choice.
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		dialog.findViewById(R.id.btn_ok).performClick();
	}

	/** The user pans the map. */
	private static void pan(Activity a, double lat, double lng) {
		if (baidu(a)) {
			// The Baidu map animates, while the Google camera moves at once.
			baiduMap(a).animateMapStatus(MapStatusUpdateFactory.newLatLng(new com.baidu.mapapi.model.LatLng(lat, lng)));
		} else {
			googleMap(a).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
		}
	}

	@Test
	public void safeRegionFromTheMainMenu() {
		String me = loggedIn("13800070040", "secret1");
		for (int i = 0; i < 2; i++) {
			String dev = "70004" + i;
			bound(me, dev, "13800071" + dev.substring(3));
			resident(dev, "116.300000,39.900000", "500");
			// Opened as from the main menu: there are no imei or phone extras, and sendFrom names
			// MainActivity.
			Intent intent = new Intent().putExtra("type", "1").putExtra("id", dev).putExtra("sendFrom", "MainActivity");
			Activity a;
			// before the server answers the query: save, and the range's OK, do nothing
			synchronized (server) {
				a = Robolectric.buildActivity(REGION.get(i), intent).setup().get();
				a.findViewById(R.id.btn_actionbar_r3).performClick();
				// Only the Google round also presses range and OK in this window.
				if (i == 0) {
					a.findViewById(R.id.btn_rangege).performClick();
					ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
				}
			}
			// Once the query is answered, the stored region shows, with the circle and the camera
			// on its center.
			expect(a, "circle 39.90,116.30 500; camera 39.90,116.30");
			pan(a, 39.95, 116.35);
			pickRadius(a, 1500);
			// The circle follows the camera's center and takes the picked radius.
			expect(a, "circle 39.95,116.35 1500; camera 39.95,116.35");
			// Saving stores the region on the server and finishes with a result holding the radius
			// and a two-decimal longitude,latitude.
			a.findViewById(R.id.btn_actionbar_r3).performClick();
			waitFor(a::isFinishing);
			assertEquals("116.350000,39.950000", server.deviceValue(dev, "residentLocation"));
			assertEquals("1500", server.deviceValue(dev, "residentRadius"));
			assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
			assertEquals("1500", shadowOf(a).getResultIntent().getStringExtra("data"));
			assertEquals("116.35,39.95", shadowOf(a).getResultIntent().getStringExtra("longlat"));
		}
	}

	@Test
	public void safeRegionFromDeviceSettings() {
		String me = loggedIn("13800070050", "secret1");
		for (int i = 0; i < 2; i++) {
			String dev = "70005" + i;
			bound(me, dev, "13800071" + dev.substring(3));
			resident(dev, "116.300000,39.900000", "500");
			// Flag 1 makes settings open the Google screen and 0 the Baidu one, which the check
			// below confirms.
			MyDatabase.getInst().saveMapFlag(i == 0 ? "1" : "0");
			// The stored row gives the userDeviceId and remark that the settings screen is opened
			// with.
			UserDeviceBean row = MyDatabase.getInst().getDeviceBeans("1", dev);
			Events events = new Events();
			DeviceSettingActivity settings = Robolectric.buildActivity(DeviceSettingActivity.class, new Intent().putExtra("type", "1")
					.putExtra("id", dev).putExtra("userDeviceId", row.userDeviceId).putExtra("remark", row.remark)).setup().get();
			// The radius label is read only after the device info arrives.
			events.await(DeviceInfoEvent.class);
			TextView radius = settings.findViewById(R.id.tv_common_location);
			assertEquals("500" + settings.getString(R.string.m_num), radius.getText().toString());
			settings.findViewById(R.id.ll_common_location).performClick();
			// The settings screen's launch is only recorded, so the test builds the region screen
			// from the same intent.
			ShadowActivity.IntentForResult next = shadowOf(settings).getNextStartedActivityForResult();
			assertEquals(REGION.get(i).getName(), next.intent.getComponent().getClassName());
			Activity a = Robolectric.buildActivity(REGION.get(i), next.intent).setup().get();
			expect(a, "circle 39.90,116.30 500; camera 39.90,116.30");
			pickRadius(a, 2000);
			a.findViewById(R.id.btn_actionbar_r3).performClick();
			waitFor(a::isFinishing);
			// The region screen's result is handed back to settings, which updates the label.
			shadowOf(settings).receiveResult(next.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
			assertEquals("2000" + settings.getString(R.string.m_num), radius.getText().toString());
			assertEquals("2000", server.deviceValue(dev, "residentRadius"));
		}
	}
}
