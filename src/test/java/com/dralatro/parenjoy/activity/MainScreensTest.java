/*
 * Robolectric tests that run the same checks against both main map screens, the Google one and the
 * Baidu one. Each test first registers devices, positions and users on the inherited server
 * object, then logs a user in and binds numbers through BusinessManager, waiting for each
 * BindDeviceEvent. onBoth then builds each screen in turn, hands it to a Check with its index and
 * tears it down. Helpers read the map's markers keyed by "lat,lng", tap them through the map's
 * click listener and click cells of the menu grid. Server and database state carry from the first
 * screen to the second, so several checks branch on the index to expect what the first run left
 * behind.
 */
package com.dralatro.parenjoy.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.dralatro.parenjoy.AppTest;
import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.MenuBean;
import com.dralatro.parenjoy.bean.UserDeviceBean;
import com.dralatro.parenjoy.bean.event.BindDeviceEvent;
import com.dralatro.parenjoy.bean.event.ChatS10Event;
import com.dralatro.parenjoy.bean.event.DeviceChageAccompanyStateEvent;
import com.dralatro.parenjoy.bean.event.DeviceDeleteUserDeviceEvent;
import com.dralatro.parenjoy.bean.event.DeviceListEvent;
import com.dralatro.parenjoy.bean.event.MessageBoxEvent;
import com.dralatro.parenjoy.bean.event.NoticeEvent;
import com.dralatro.parenjoy.bean.proctocol.device_bindUserDeviceBean;
import com.dralatro.parenjoy.bean.proctocol.device_deleteUserDeviceBean;
import com.dralatro.parenjoy.bean.proctocol.device_queryUserDeviceBean;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.service.MQTTService;
import com.dralatro.parenjoy.utils.AppContext;
import com.dralatro.parenjoy.utils.DateUtil;
import com.dralatro.parenjoy.utils.MyDatabase;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.umeng.message.UmengRegistrar;

import org.apache.commons.lang.StringUtils;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: the main map screens, Google (MainGoogleActivity) and Baidu (MainActivity), job by job. */
@Config(shadows = MainScreensTest.OneLineGeocoder.class)
public class MainScreensTest extends AppTest {
	/**
	 * The order fixes the index passed to each Check: 0 is the Google screen and 1 the Baidu one.
	 */
	private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(MainGoogleActivity.class, MainActivity.class);
	/**
	 * Marker keys for the positions seed stores: the device at lng 116.4, lat 39.9 gives
	 * "39.9,116.4" and the contact at lng 121.4, lat 31.2 gives "31.2,121.4".
	 */
	private static final String DEV = "39.9,116.4", CON = "31.2,121.4";
	/**
	 * A fix time one minute old, which the screens show as online; the tapped-marker test uses fix
	 * - 3600000 for a device that must show as offline.
	 */
	private final long fix = System.currentTimeMillis() - 60000;
	/**
	 * Clients and services opened by a test, closed in insertion order by close() after each test.
	 */
	private final List<AutoCloseable> closing = new ArrayList<>();

	/** The platform's geocoder answers one address of a single line. */
	@Implements(Geocoder.class)
	public static class OneLineGeocoder {
		/**
		 * Ignores the coordinates and the max count, so every reverse lookup on either screen
		 * yields the same line that the tapped-marker test expects in tv_google_location.
		 */
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address a = new Address(Locale.CHINA);
			a.setAddressLine(0, "北京市东城区");
			return Collections.singletonList(a);
		}
	}

	/**
	 * Receives the live screen and its index into SCREENS, so a check can expect different marker
	 * positions or senders per screen.
	 */
	interface Check {
		void on(Activity a, int i) throws Exception;
	}

	/** Opens each main screen in turn (i: 0 Google, 1 Baidu), checks it and closes it. */
	private static void onBoth(Check check) throws Exception {
		for (int i = 0; i < SCREENS.size(); i++) {
			// setup() takes the activity through create, start and resume, so the map and list are
			// already requested before the check runs.
			ActivityController<? extends Activity> c = Robolectric.buildActivity(SCREENS.get(i)).setup();
			// Drops any screen started during setup, so opened() only sees screens the check
			// itself starts.
			app().clearNextStartedActivities();
			check.on(c.get(), i);
			// Tears the screen down before the next is built; the server and MyDatabase keep their
			// state.
			c.pause().stop().destroy();
		}
	}

	/** The app targets API 22: its location permission is granted at install. */
	@Before
	public void installed() {
		// Runs before any screen is built, since both screens read the location as they start.
		app().grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	@After
	public void close() throws Exception {
		for (AutoCloseable c : closing) {
			c.close();
		}
	}

	/** A device the server knows (SIM phone 1380005 + the id's last four) with one fix at that time. */
	private static void device(String id, String version, double lng, double lat, long time) {
		// The IMEI is "860000000" + id and the SIM number keeps the id from its third character:
		// id "504001" gives IMEI 860000000504001, which the voice screen later receives as
		// userPhone.
		server.addDevice(id, "860000000" + id, "1380005" + id.substring(2), version);
		server.addPosition(id, lng, lat, time, 75);
	}

	/** User 13800050t01 with device 50t001 (at DEV), contact 13800050t02 (at CON), both fixed a minute ago, and more. */
	private String seed(int t, String version, String... more) {
		// For t = 4 the device is "504001", the user "13800050401" and the contact "13800050402".
		String dev = "50" + t + "001", phone = "13800050" + t;
		device(dev, version, 116.4, 39.9, fix);
		registered(phone + "02", "secret5");
		server.addUserPosition(phone + "02", 121.4, 31.2, fix, 50);
		// Binding order is device, contact, then the extra numbers; the list tests rely on entry 0
		// being the device and entry 1 the contact.
		return user(phone + "01", Stream.concat(Stream.of(dev, phone + "02"), Stream.of(more)).toArray(String[]::new));
	}

	/** Logs the user in and binds the numbers through the app's bind action. */
	private static String user(String phone, String... numbers) {
		// loggedIn returns the user id that every bind request carries.
		String me = loggedIn(phone, "secret5");
		for (String no : numbers) {
			// A fresh Events per bind, unregistered once its BindDeviceEvent arrives, so no old
			// listener collects events from later steps.
			Events e = new Events();
			device_bindUserDeviceBean b = new device_bindUserDeviceBean();
			b.deviceNo = no;
			b.userId = me;
			BusinessManager.getInst().sendDevice_bindUserDevice(b);
			e.await(BindDeviceEvent.class);
			EventBus.getDefault().unregister(e);
		}
		return me;
	}

	private static GoogleMap gmap(Activity a) {
		// A one-slot array lets the async callback hand the map out of the lambda; idling the main
		// looper runs that callback before m[0] is read.
		GoogleMap[] m = new GoogleMap[1];
		((SupportMapFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.fg_map)).getMapAsync(g -> m[0] = g);
		ShadowLooper.idleMainLooper();
		return m[0];
	}

	private static BaiduMap bmap(Activity a) {
		return ((MapView) a.findViewById(R.id.bmapView)).getMap();
	}

	/** The markers on the screen's map by "lat,lng". */
	private static Map<String, Object> markers(Activity a) {
		// Keeps drawing order; two markers at the same position collapse into one key and the
		// later one wins.
		Map<String, Object> out = new LinkedHashMap<>();
		// Reads the Google map's shapes or the Baidu map's overlays by screen type; anything that
		// is not a marker is skipped.
		for (Object o : a instanceof MainGoogleActivity ? gmap(a).shapes : bmap(a).overlays) {
			if (o instanceof Marker) {
				// The key joins two doubles, so a whole latitude prints as "40.0"; that is why
				// tests build keys such as (40 + i) + ".0,116.4".
				out.put(((Marker) o).getPosition().latitude + "," + ((Marker) o).getPosition().longitude, o);
			} else if (o instanceof com.baidu.mapapi.map.Marker) {
				com.baidu.mapapi.model.LatLng p = ((com.baidu.mapapi.map.Marker) o).getPosition();
				out.put(p.latitude + "," + p.longitude, o);
			}
		}
		return out;
	}

	private static void tap(Activity a, String at) {
		// Markers appear only after the server answers, so the tap waits for the key before
		// fetching the marker.
		waitFor(() -> markers(a).containsKey(at));
		if (a instanceof MainGoogleActivity) {
			gmap(a).markerClickListener.onMarkerClick((Marker) markers(a).get(at));
		} else {
			bmap(a).markerClickListener.onMarkerClick((com.baidu.mapapi.map.Marker) markers(a).get(at));
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static List<MenuBean> menu(Activity a) {
		GridView g = a.findViewById(R.id.gv_google_menu);
		List<MenuBean> out = new ArrayList<>();
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			out.add((MenuBean) g.getAdapter().getItem(i));
		}
		return out;
	}

	/** Taps the menu cell with this name. */
	private static void menu(Activity a, String name) {
		// indexOf gives -1 for a missing name, which fails the assertion with that name as its
		// message; performItemClick returns false when no listener handles the click, which also
		// fails.
		int i = menu(a).stream().map(m -> m.menuName).collect(Collectors.toList()).indexOf(name);
		assertTrue(name, i >= 0 && ((GridView) a.findViewById(R.id.gv_google_menu)).performItemClick(null, i, i));
		// Idling lets the click's posted work, such as starting a screen or showing a toast, run
		// before the caller checks for it.
		ShadowLooper.idleMainLooper();
	}

	private static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	/** The screen just started, which must be this one. */
	private static Intent opened(Class<?> screen) {
		// Waits because some screens start only after a server reply; getNextStartedActivity
		// removes the intent, so consecutive calls check starts in order.
		waitFor(() -> app().peekNextStartedActivity() != null);
		Intent in = app().getNextStartedActivity();
		assertEquals(screen.getName(), in.getComponent().getClassName());
		return in;
	}

	private static String toast() {
		// Idles first so a toast posted to the main looper is shown before its text is read.
		ShadowLooper.idleMainLooper();
		return ShadowToast.getTextOfLatestToast();
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String pad(String s) {
		// Left-pads with zeros to 20 characters: "13800050701" becomes "00000000013800050701", the
		// form the pushed and published messages carry.
		return StringUtils.leftPad(s, 20, "0");
	}

	@Test
	public void devicesAndContactsShowAsMarkersWithTheirNames() throws Exception {
		seed(1, "2");
		onBoth((a, i) -> {
			// Compares as sets, so the order in which the two markers are drawn does not matter.
			waitFor(() -> markers(a).keySet().equals(new java.util.HashSet<>(Arrays.asList(DEV, CON))));
			ListView list = a.findViewById(R.id.lv_care);
			assertEquals("501001", ((UserDeviceBean) list.getAdapter().getItem(0)).deviceId);
			assertEquals("user0102", ((UserDeviceBean) list.getAdapter().getItem(1)).remark);
		});
	}

	@Test
	public void listPanelHidesAndShowsAnEntryAndKeepsTheChoice() throws Exception {
		seed(2, "2");
		onBoth((a, i) -> {
			ListView list = a.findViewById(R.id.lv_care);
			// the first screen shows the contact and hides it; the second keeps that choice and shows it again
			boolean shown = i == 0;
			// Screen 0 starts with the contact shown, hides it and stores that in MyDatabase;
			// screen 1 reads that flag, so it starts with the contact hidden and shows it again.
			waitFor(() -> markers(a).containsKey(DEV) && markers(a).containsKey(CON) == shown && list.getAdapter().getCount() == 2);
			// A shown entry is drawn at alpha 1, a hidden one at 0.4.
			assertEquals(shown ? 1f : 0.4f, list.getAdapter().getView(1, null, list).getAlpha(), 0.01);
			list.performItemClick(null, 1, 1);
			waitFor(() -> markers(a).containsKey(CON) != shown);
			assertEquals(!shown, MyDatabase.getInst().getDeviceList().get(1).isflag);
			// iv_heart slides the panel out and in
			for (float out : new float[] {1, 0}) {
				a.findViewById(R.id.iv_heart).performClick();
				// Two seconds of looper time let the slide animation finish before the translation
				// is read.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
				assertEquals(out > 0, a.findViewById(R.id.ll_group).getTranslationX() > 0);
			}
		});
	}

	@Test
	public void tappedMarkerShowsStateTimeAddressAndMenu() throws Exception {
		// Registered before seed and bound as its extra number, at lat 39.8, lng 116.5 with a fix
		// an hour older than the others and version "1".
		device("503002", "1", 116.5, 39.8, fix - 3600000);
		seed(3, "2", "503002");
		onBoth((a, i) -> {
			tap(a, DEV);
			assertEquals(View.VISIBLE, a.findViewById(R.id.ll_google_have_more).getVisibility());
			assertEquals("[ 在线 ]", text(a, R.id.tv_google_state));
			assertEquals(DateUtil.mmdd_hhmmss.format(fix), text(a, R.id.tv_google_last_time));
			assertEquals("北京市东城区", text(a, R.id.tv_google_location));
			assertEquals(View.VISIBLE, a.findViewById(R.id.layout_google_state).getVisibility());
			// The online version-2 device gets eight menu cells.
			assertEquals(8, menu(a).size());
			assertEquals("实时聊天", menu(a).get(0).menuName);
			assertEquals(R.mipmap.home_photo, menu(a).get(4).menuIcon);
			// an hour without a fix: offline, no state row, no pictures
			tap(a, "39.8,116.5");
			assertEquals("[ 离线 ]", text(a, R.id.tv_google_state));
			assertEquals(View.GONE, a.findViewById(R.id.layout_google_state).getVisibility());
			assertEquals(7, menu(a).size());
			assertEquals(R.mipmap.home_photo_gray, menu(a).get(3).menuIcon);
			// The contact's menu has a greyed accompany icon first and still ends at index 7.
			tap(a, CON);
			assertEquals("user0302", text(a, R.id.tv_google_name));
			assertEquals(R.mipmap.home_accompany_gray, menu(a).get(0).menuIcon);
			assertEquals("手机设置", menu(a).get(7).menuName);
			if (i == 0) {
				// A click on empty map on either screen hides the detail panel.
				gmap(a).mapClickListener.onMapClick(new LatLng(0, 0));
			} else {
				bmap(a).mapClickListener.onMapClick(new com.baidu.mapapi.model.LatLng(0, 0));
			}
			assertEquals(View.GONE, a.findViewById(R.id.ll_google_have_more).getVisibility());
		});
	}

	@Test
	public void menuOpensEachScreenWithItsExtras() throws Exception {
		seed(4, "2");
		onBoth((a, i) -> {
			// The Google run's manual refresh leaves 504001 at lat 40.0, so the Baidu run finds
			// the device marker there instead of at DEV.
			String at = i == 0 ? DEV : "40.0,116.4";
			tap(a, at);
			menu(a, "语音信息");
			Intent in = opened(VoiceChatActivity.class);
			assertEquals("860000000504001", in.getStringExtra("userPhone"));
			menu(a, "历史轨迹");
			in = opened(HistoricalLocusGoogleActivity.class);
			assertEquals("504001", in.getStringExtra("id"));
			menu(a, "安全区域");
			// This entry is started for a result, so it is read from the activity's own result
			// queue, not the application's.
			IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
			assertEquals((i == 0 ? CommonLocationGoogleActivity.class : CommonLocationActivity.class).getName(), r.intent.getComponent().getClassName());
			assertEquals(7, r.requestCode);
			assertEquals("MainActivity", r.intent.getStringExtra("sendFrom"));
			assertEquals("504001", r.intent.getStringExtra("id"));
			menu(a, "温馨提醒");
			in = opened(RemindSettingActivity.class);
			assertEquals("504001", in.getStringExtra("id"));
			menu(a, "设备设置");
			in = opened(DeviceSettingActivity.class);
			// The extra is the binding id stored for the device in MyDatabase, not the device id.
			assertEquals(MyDatabase.getInst().getDeviceBeans("1", "504001").userDeviceId, in.getStringExtra("userDeviceId"));
			// pictures: the picker's choice goes on to SendPicActivity for the newest fix
			menu(a, "影像添加");
			r = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(ImageGridActivity.class.getName(), r.intent.getComponent().getClassName());
			// Feeds back a picker result of one image item, as if the user picked one picture.
			shadowOf(a).receiveResult(r.intent, ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS,
					new ArrayList<>(Collections.singletonList(new ImageItem()))));
			in = opened(SendPicActivity.class);
			assertEquals(1, ((List<?>) in.getSerializableExtra("images")).size());
			assertEquals(MyDatabase.getInst().getGpsId("1", "504001"), in.getStringExtra("gpsId"));
			assertEquals("504001", in.getStringExtra("deviceId"));
			// Passes only when both extras are empty strings; a null would add "null" to the text.
			assertEquals("", in.getStringExtra("travelId") + in.getStringExtra("content"));
			// manual refresh moves the marker to the newest fix
			server.addPosition("504001", 116.4, 40 + i, System.currentTimeMillis(), 70);
			menu(a, "手动刷新");
			// The new key must appear and the old one go, so a second marker beside the old one
			// fails.
			waitFor(() -> markers(a).containsKey((40 + i) + ".0,116.4") && !markers(a).containsKey(at));
		});
	}

	@Test
	public void accompanyOpensAfterTheServerAgreesElseToasts() throws Exception {
		// someone else bound 505002 first, accompanied it and unbound it
		device("505002", "2", 116.5, 39.8, fix);
		// The query loads the other user's list into MyDatabase, which gives the userDeviceId the
		// later delete sends; the accompany change must answer code "1" before the binding is
		// removed.
		String other = user("13800050503", "505002");
		Events e = new Events();
		device_queryUserDeviceBean q = new device_queryUserDeviceBean();
		q.userId = other;
		q.mflag = "1";
		BusinessManager.getInst().sendDevice_queryUserDevice(q);
		e.await(DeviceListEvent.class);
		BusinessManager.getInst().sendDeviceChageAccompanyState("505002", "0");
		assertEquals("1", e.await(DeviceChageAccompanyStateEvent.class).code);
		device_deleteUserDeviceBean d = new device_deleteUserDeviceBean();
		d.userId = other;
		d.userDeviceId = MyDatabase.getInst().getDeviceList().get(0).userDeviceId;
		BusinessManager.getInst().sendDevice_deleteUserDevice(d);
		e.await(DeviceDeleteUserDeviceEvent.class);
		EventBus.getDefault().unregister(e);
		// The user binds 505001, the contact and 505002, so the second tap reaches the device left
		// in accompany state.
		seed(5, "2", "505002");
		onBoth((a, i) -> {
			tap(a, DEV);
			menu(a, "实时聊天");
			opened(i == 0 ? AccompanyGoogleActivity.class : AccompanyActivity.class);
			assertEquals("进入陪伴模式", toast());
			tap(a, "39.8,116.5");
			menu(a, "实时聊天");
			// Waits because this toast comes only after the server answers.
			waitFor(() -> "设备已在陪伴模式下".equals(toast()));
			// Shutting 505001 down makes the third request fail; "2" sets its state back to "1" so
			// the second screen starts with the device usable again.
			BusinessManager.getInst().sendremoteShutdown("860000000505001", "1");
			waitFor(() -> "0".equals(server.deviceValue("505001", "state")));
			tap(a, DEV);
			menu(a, "实时聊天");
			waitFor(() -> "此设备失效或无此设备".equals(toast()));
			BusinessManager.getInst().sendremoteShutdown("860000000505001", "2");
			waitFor(() -> "1".equals(server.deviceValue("505001", "state")));
			// The two refused requests must not start any screen beyond the one already taken by
			// opened.
			assertNull(app().getNextStartedActivity());
		});
	}

	@Test
	public void addPopupOpensScanOrManualBindAndTheBoundDeviceShows() throws Exception {
		// Both devices exist on the server but the user starts with none bound.
		device("506001", "2", 116.4, 39.9, fix);
		device("506002", "2", 116.5, 39.8, fix);
		user("13800050601");
		onBoth((a, i) -> {
			a.findViewById(R.id.iv_add).performClick();
			assertTrue(app().getLatestPopupWindow().isShowing());
			View pop = app().getLatestPopupWindow().getContentView();
			pop.findViewById(R.id.ll_scan_add).performClick();
			opened(CaptureActivity.class);
			pop.findViewById(R.id.ll_hand_move_add).performClick();
			Intent in = opened(BindCareKeyActivity.class);
			// The bind screen is built from the intent the popup started, so it runs as it would
			// for the user.
			Activity bind = Robolectric.buildActivity(BindCareKeyActivity.class, in).setup().get();
			((TextView) bind.findViewById(R.id.ll_key2)).setText("50600" + (i + 1));
			bind.findViewById(R.id.ll_bind).performClick();
			waitFor(() -> markers(a).containsKey(i == 0 ? DEV : "39.8,116.5"));
			// The bind screen finishes itself once the bind succeeds.
			assertTrue(bind.isFinishing());
		});
	}

	private MqttClient mqtt(Object... subscriptions) throws Exception {
		// Registers a disconnect and close with closing, so the client is shut even when the test
		// fails.
		MqttClient c = mqttPeer(subscriptions);
		closing.add(() -> {
			c.disconnect();
			c.close();
		});
		return c;
	}

	@Test
	public void ownFixDrawsTheUserAndIsPublishedWithTheBatteryAndThePushToken() throws Exception {
		user("13800050701");
		// Synchronised because the MQTT callback thread adds payloads while the test thread reads
		// the list.
		List<String> pulled = Collections.synchronizedList(new ArrayList<>());
		mqtt("Server_pull", (IMqttMessageListener) (topic, m) -> pulled.add(new String(m.getPayload())));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(31.23);
		l.setLongitude(121.47);
		// Both screens start with this last known GPS fix at 31.23, 121.47, which must appear as
		// the user's own marker.
		shadowOf((LocationManager) AppContext.getInst().getSystemService(AppContext.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		// A sticky broadcast of level 57 out of 100, which the published position carries.
		AppContext.getInst().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra("scale", 100));
		String token = UmengRegistrar.getRegistrationId(AppContext.getInst());
		// Matches the escaped "$C01", the padded phone, both coordinates zero-padded, any thirteen
		// digits and the battery level 57 as "057.00".
		String c01 = "\\$C01" + pad("13800050701") + "0000121\\.470000031\\.23\\d{13}057\\.00";
		// The token is sent after its length, so a token of 44 characters appears as "144"
		// followed by the token.
		String l01 = "$L01" + pad("13800050701") + "1" + token.length() + token;
		onBoth((a, i) -> {
			waitFor(() -> markers(a).containsKey("31.23,121.47"));
			// Each screen publishes each message once and the list keeps growing, so one of each
			// is expected after screen 0 and two after screen 1.
			waitFor(() -> pulled.stream().filter(m -> m.matches(c01)).count() == i + 1
					&& pulled.stream().filter(m -> m.startsWith(l01)).count() == i + 1);
		});
	}

	@Test
	public void noticesShowAsDialogOrBannerAndMessagesUpdateBadgesAndMarkers() throws Exception {
		seed(8, "1");
		// Created so the app itself receives messages on the user's topic; destroyed through
		// closing.
		ServiceController<MQTTService> service = Robolectric.buildService(MQTTService.class).create();
		closing.add(service::destroy);
		MqttClient push = mqtt();
		String topic = "13800050801";
		Events e = new Events();
		// Publishes S10 until the app reports a ChatS10Event or ten seconds pass, because a QoS 0
		// message sent before the subscription exists is lost.
		for (long end = System.currentTimeMillis() + 10000; e.first(ChatS10Event.class) == null && System.currentTimeMillis() < end; ) {
			push.publish(topic, ("$S10" + pad("13800050899")).getBytes(), 0, false);
			waitFor(() -> true);
			Thread.sleep(200);
		}
		onBoth((a, i) -> {
			waitFor(() -> markers(a).size() == 2);
			// P02: a dialog, unless the user asked not to be reminded of that sender again
			e.seen.clear();
			// The sender ends in the screen index, "13800050810" then "13800050811", so the
			// do-not-remind choice made on screen 0 cannot hide screen 1's dialog.
			String p02 = "$P02" + pad("1380005081" + i) + "请注意电量";
			push.publish(topic, p02.getBytes(), 0, false);
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("请注意电量", shadowOf(dialog).getMessage().toString());
			((CheckBox) dialog.findViewById(R.id.cbox_reminder)).setChecked(true);
			confirm();
			// After that choice the same notice still arrives as a NoticeEvent but must open no
			// new dialog.
			push.publish(topic, p02.getBytes(), 0, false);
			waitFor(() -> e.seen.stream().filter(x -> x instanceof NoticeEvent).count() == 2);
			assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
			// S14: the banner, and the badge on the personal-centre entry, which opens PersonalCenterActivity
			push.publish(topic, "$S14{\"userId\":\"9\",\"userName\":\"小明\",\"userPhone\":\"13800050899\",\"userIcon\":\"\"}".getBytes(), 0, false);
			waitFor(() -> "小明添加您为好友！！".equals(text(a, R.id.tv_notice)));
			View centre = a.findViewById(R.id.ll_personal_center);
			// The badge is the second child of the entry's parent.
			assertEquals(View.VISIBLE, ((ViewGroup) centre.getParent()).getChildAt(1).getVisibility());
			centre.performClick();
			opened(PersonalCenterActivity.class);
			// the contact hidden, the list comes again (a bind pushed): no marker; a voice message from it shows it,
			// its count on the menu
			((ListView) a.findViewById(R.id.lv_care)).performItemClick(null, 1, 1);
			e.seen.clear();
			push.publish(topic, ("$C11" + pad(topic) + pad("508001") + "0").getBytes(), 0, false);
			e.await(DeviceListEvent.class);
			assertFalse(markers(a).containsKey(CON));
			// A voice message from the contact's phone shows its marker again and sets its flag in
			// MyDatabase.
			push.publish(topic, ("$C07" + pad("13800050802") + pad("0") + "#!AMR").getBytes(), 0, false);
			waitFor(() -> markers(a).containsKey(CON));
			assertTrue(MyDatabase.getInst().getDeviceList().get(1).isflag);
			tap(a, CON);
			GridView g = a.findViewById(R.id.gv_google_menu);
			// The count is 1 on screen 0 and 2 on screen 1, since the first screen's voice message
			// is still counted.
			assertEquals("" + (i + 1), ((TextView) g.getAdapter().getView(1, null, g).findViewById(R.id.tv_count)).getText().toString());
			// D01: the device's marker is drawn again with its new state
			Object old = markers(a).get(DEV);
			push.publish(topic, "$D01{\"imei\":\"860000000508001\",\"state\":\"1\"}".getBytes(), 0, false);
			waitFor(() -> markers(a).get(DEV) != old);
		});
		EventBus.getDefault().unregister(e);
	}

	@Test
	public void messageDrawsTheEntryAtItsNewestFix() throws Exception {
		device("510001", "2", 116.4, 39.9, fix);
		user("13800051001", "510001");
		onBoth((a, i) -> {
			waitFor(() -> markers(a).size() == 1);
			// a fix newer than the screen, then a message from the device
			String at = (40 + i) + ".0,116.4";
			// A fix newer than the one on screen at lat 40 + i, which sendLastGps fetches.
			server.addPosition("510001", 116.4, 40 + i, System.currentTimeMillis(), 70);
			BusinessManager.getInst().sendLastGps("510001", "510001", "1", "1");
			waitFor(() -> markers(a).containsKey(at));
			EventBus.getDefault().post(new MessageBoxEvent("860000000510001"));
			// After the MessageBoxEvent the only marker is still at the newest fix.
			assertEquals(Collections.singleton(at), markers(a).keySet());
		});
	}

	@Test
	public void backTwiceOrLogoutLeavesTheScreen() throws Exception {
		user("13800050901");
		// Kept so the finally block can put it back once the exit has been caught.
		SecurityManager sm = System.getSecurityManager();
		onBoth((a, i) -> {
			// no device yet: showing the list panel says so
			a.findViewById(R.id.iv_heart).performClick();
			a.findViewById(R.id.iv_heart).performClick();
			assertEquals(AppContext.getInst().getString(R.string.no_device_bind), toast());
			KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			assertEquals(AppContext.getInst().getString(R.string.exit), toast());
			assertFalse(a.isFinishing());
			// checkExit turns System.exit into an exception so the JVM survives the second back
			// press; the empty checkPermission lets every other call, such as setting the manager
			// back, go through.
			System.setSecurityManager(new SecurityManager() {
				public void checkPermission(Permission p) {
				}

				public void checkExit(int status) {
					throw new SecurityException("exit " + status);
				}
			});
			try {
				a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
				// Reached only if the second back press never calls System.exit.
				throw new AssertionError("the app did not exit");
			} catch (SecurityException expected) {
				assertEquals("exit 0", expected.getMessage());
			} finally {
				System.setSecurityManager(sm);
			}
			assertTrue(a.isFinishing());
		});
		onBoth((a, i) -> {
			// The quit button lives on MessActivity; after the dialog is confirmed the main screen
			// behind it must finish too.
			Robolectric.buildActivity(MessActivity.class).setup().get().findViewById(R.id.btn_quit).performClick();
			confirm();
			assertTrue(a.isFinishing());
		});
	}

	@Test
	public void mapSwitchedInPersonalCentreOpensTheOtherMainScreenAfterLogin() throws Exception {
		// A new login opens MainActivity, the Baidu screen, before any map is chosen.
		registered("13800050001", "secret5");
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.et_username)).setText("13800050001");
		((TextView) login.findViewById(R.id.et_password)).setText("secret5");
		login.findViewById(R.id.btn_login).performClick();
		opened(MainActivity.class);
		// Google is chosen first, then Baidu, so the second pass also checks switching back; each
		// choice stores map flag "1" or "0".
		for (int button : new int[] {R.id.bt_google, R.id.bt_baidu}) {
			Activity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
			app().clearNextStartedActivities();
			centre.findViewById(button).performClick();
			assertEquals(button == R.id.bt_google ? "1" : "0", MyDatabase.getInst().getMapFlag());
			confirm();
			// Confirming returns to login, built from its intent to check it then opens the main
			// screen for the stored flag.
			Robolectric.buildActivity(LoginActivity.class, opened(LoginActivity.class)).setup();
			opened(button == R.id.bt_google ? MainGoogleActivity.class : MainActivity.class);
		}
	}
}
