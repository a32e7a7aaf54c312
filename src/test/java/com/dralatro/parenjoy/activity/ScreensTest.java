/*
 * Robolectric tests of the app's screens. The first test builds every activity the manifest
 * declares, using extras from a table keyed by simple class name, or an empty intent for names not
 * in it. It collects every problem found: no content, an event-bus subscriber exception, staying
 * registered after destroy, or any throwable. It then asserts that the list of problems is empty.
 * The second test drives screens reached from the settings page, the care list and the
 * personal-settings fragment, and calls HttpHelper directly. bound prepares a server device, binds
 * it through the app's own action, and loads the local device list first.
 */
package com.dralatro.parenjoy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.dralatro.parenjoy.AppTest;
import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.adapter.MySettingAdeperter;
import com.dralatro.parenjoy.bean.DeviceBean;
import com.dralatro.parenjoy.bean.Information;
import com.dralatro.parenjoy.bean.UserDeviceBean;
import com.dralatro.parenjoy.bean.event.AdvanceEvent;
import com.dralatro.parenjoy.bean.event.BindDeviceEvent;
import com.dralatro.parenjoy.bean.event.DeviceInfoEvent;
import com.dralatro.parenjoy.bean.event.GpsListEvent;
import com.dralatro.parenjoy.bean.proctocol.device_bindUserDeviceBean;
import com.dralatro.parenjoy.bean.proctocol.device_queryUserDeviceBean;
import com.dralatro.parenjoy.fragment.CareMapFragment;
import com.dralatro.parenjoy.fragment.PersonalSettingFragment;
import com.dralatro.parenjoy.http.HttpHelper;
import com.dralatro.parenjoy.http.OnHttpListener;
import com.dralatro.parenjoy.http.UrlHelper;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.utils.AppContext;
import com.dralatro.parenjoy.utils.MyDatabase;
import com.dralatro.parenjoy.utils.STContext;
import com.lzy.imagepicker.bean.ImageItem;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Every screen of the manifest opens with its callers' extras (issue 3); the parts nothing reaches open and work (issue 13). */
public class ScreensTest extends AppTest {

	/** An Intent with these key/value extras (String, int or Serializable). */
	private static Intent extras(Object... kv) {
		// Reads the arguments as key, value pairs. Integer uses the int overload, String uses the
		// String one, and anything else is cast to Serializable. For example, extras("type", "1",
		// "id", 1) puts one String and one int. A value that is not Serializable throws
		// ClassCastException, and an odd count of arguments throws ArrayIndexOutOfBoundsException.
		Intent i = new Intent();
		for (int k = 0; k < kv.length; k += 2) {
			Object v = kv[k + 1];
			if (v instanceof Integer) i.putExtra((String) kv[k], (int) (Integer) v);
			else if (v instanceof String) i.putExtra((String) kv[k], (String) v);
			else i.putExtra((String) kv[k], (Serializable) v);
		}
		return i;
	}

	/** Logs 1380003 0n in, binds device 30000n (SIM 1380003 9n) by the app's bind action and loads the list as the main screen does. */
	private static UserDeviceBean bound(Events events, String n) {
		// For n = "1" this gives device "300001", IMEI "860000000300001" and SIM "13800039001".
		server.addDevice("30000" + n, "86000000030000" + n, "1380003900" + n, "2");
		server.addPosition("30000" + n, 116.4, 39.9, System.currentTimeMillis() - 60000, 80);
		device_bindUserDeviceBean bind = new device_bindUserDeviceBean();
		bind.deviceNo = "30000" + n;
		// loggedIn returns the user's id, and that id is used both for the bind and for the list
		// query, so both act for the same user.
		bind.userId = loggedIn("1380003000" + n, "secret3");
		BusinessManager.getInst().sendDevice_bindUserDevice(bind);
		events.await(BindDeviceEvent.class);
		device_queryUserDeviceBean query = new device_queryUserDeviceBean();
		query.userId = bind.userId;
		query.mflag = "1";
		BusinessManager.getInst().sendDevice_queryUserDevice(query);
		events.await(GpsListEvent.class);
		// Reads the bound device back from the local database. That only works because the list
		// query has stored it, which is why the GpsListEvent is awaited first.
		return MyDatabase.getInst().getDeviceBeans("1", "30000" + n);
	}

	/** Lets the replies to what the screen sent arrive. */
	private static void settle() {
		// Waits 300 ms of wall-clock time by polling a condition that only becomes true after the
		// deadline, so waitFor keeps running while replies come in.
		long end = System.currentTimeMillis() + 300;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static String started(Activity from) {
		// Takes the next started intent; if the screen started nothing, it is null and this
		// throws.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void everyDeclaredScreenOpensWithItsCallersExtras() throws Exception {
		Events events = new Events();
		UserDeviceBean u = bound(events, "1");
		String t = "1", id = u.deviceId;
		// Gets the device's details and advanced settings from the server, so the table's extras
		// carry real values.
		BusinessManager.getInst().sendDeviceQueryDeviceInfo(t, id, id);
		DeviceBean d = events.await(DeviceInfoEvent.class).bean;
		BusinessManager.getInst().sendAdvance(id);
		AdvanceEvent adv = events.await(AdvanceEvent.class);
		Intent menu = extras("type", t, "id", id, "icon", u.deviceIcon, "userPhone", u.phone, "imei", u.imei, "remark", u.remark);
		ImageItem img = new ImageItem();
		img.path = "/sdcard/DCIM/p300001.jpg";
		Map<String, Intent> table = new HashMap<>();
		for (String s : new String[] {"AccompanyActivity", "AccompanyGoogleActivity", "VoiceChatActivity", "HistoricalLocusGoogleActivity"}) {
			table.put(s, menu);
		}
		// new Intent(menu) copies the menu intent, so adding userDeviceId here leaves the four
		// entries that share menu unchanged.
		table.put("DeviceSettingActivity", new Intent(menu).putExtra("userDeviceId", u.userDeviceId));
		table.put("CommonLocationActivity", extras("type", t, "id", id, "sendFrom", "MainActivity"));
		table.put("CommonLocationGoogleActivity", extras("device", d, "sendFrom", "SettingActivity"));
		table.put("RemindSettingActivity", extras("device", d, "sendFrom", "DeviceSettingActivity"));
		table.put("AddRemindActivity", extras("type", t, "deviceId", id));
		table.put("RepeatTimesActivity", extras("current", "0"));
		table.put("DeviceInformationActivity", extras("deviceId", id, "imei", d.imei, "phone", d.phone, "version", d.version, "state", d.state));
		table.put("LocateFrequencyActivity", extras("frequency", d.locationRate, "device_id", id, "type", t));
		table.put("LongCtrolActivity", extras("imei", d.imei));
		table.put("PowerSaveActivity", extras("device_id", id, "saveData", adv.saveData));
		table.put("PowerSaveTimeActivity", extras("startTime", "22:00", "endTime", "06:00", "deviceId", id, "advancedId", ""));
		table.put("SportActivity", extras("deviceId", id, "isMotionOpen", adv.isMotionOpen, "data", adv.data));
		table.put("SportSetActivity", extras("deviceId", id, "advancedId", ""));
		table.put("UpdateTextActivity", extras("type", 1, "id", 1, "deviceId", id, "message", d.remark));
		table.put("PayforActivity", extras("outTradeNo", "T300001", "money", "99", "year", "1"));
		table.put("SendPicActivity", extras("type", t, "images", new ArrayList<>(Arrays.asList(img)), "gpsId", "", "deviceId", id,
				"travelId", "", "content", ""));
		table.put("ImagePreviewDelActivity", extras("extra_image_items", new ArrayList<>(Arrays.asList(img)), "selected_image_position", 0));
		table.put("SetPasswordActivity", extras("type", 1, "phoneNum", "13800030001"));
		table.put("SexMessageActivity", extras("title", "性别", "default", "男"));
		table.put("PasswordMessageActivity", extras("message", "secret3"));
		table.put("TwoCodeActivity", extras("message", "13800030001", "type", "1"));
		table.put("TixingAcitvity", extras("str", "该吃药了"));
		table.put("PersonMessageActivity", extras("missingId", "1", "missingName", "小明", "missingSex", "1", "personIcon", "",
				"personFeature", "红衣服", "missingBirth", "2015-01-01", "missingPlace", "北京", "missingDate", "2024-05-01"));
		table.put("WebViewActivity", extras("title", "使用说明", "url", "http://" + AppContext.SERVER_HOST + ":8080/app/useBook/useBook.html"));

		ActivityInfo[] all = AppContext.getInst().getPackageManager()
				.getPackageInfo(AppContext.getInst().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// Requires more than 40 declared activities, so an empty or cut-short list cannot let the
		// loop pass without checking anything.
		assertTrue(all.length > 40);
		// Starts with every table key and removes each declared activity's simple name, so a key
		// left over names a table entry with no declared screen.
		List<String> failed = new ArrayList<>(table.keySet());
		for (ActivityInfo info : all) {
			String name = info.name.substring(info.name.lastIndexOf('.') + 1);
			failed.remove(name);
			Intent in = table.getOrDefault(name, new Intent());
			// Clears collected events so that only what this screen causes is checked below.
			events.seen.clear();
			try {
				ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), in).setup();
				settle();
				Activity a = c.get();
				// Counts a screen as empty if its content root has no children, or if it is a
				// TitleBaseFragmentActivity without the title view.
				if (((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() == 0
						|| a instanceof TitleBaseFragmentActivity && a.findViewById(R.id.tv_actionbar_title) == null) {
					failed.add(name + ": no content view");
				}
				SubscriberExceptionEvent e = events.first(SubscriberExceptionEvent.class);
				if (e != null) {
					failed.add(name + ": " + e.causingEvent + " " + e.throwable);
				}
				// Runs the rest of the lifecycle, so a screen that stays on the event bus after
				// destroy is reported.
				c.pause().stop().destroy();
				if (EventBus.getDefault().isRegistered(a)) {
					failed.add(name + ": still on the event bus");
				}
			} catch (Throwable e) {
				e.printStackTrace();
				failed.add(name + ": " + e);
			}
		}
		// Compares with an empty list, so a failure message names every problem at once.
		assertEquals(new ArrayList<String>(), failed);
	}

	@Test
	public void partsNothingReachesOpenAndWork() throws Exception {
		Events events = new Events();
		UserDeviceBean u = bound(events, "2");
		BusinessManager.getInst().sendServiceTel();
		// Fetches the service telephone number first, so the technical-support screen below can
		// show "4000000000".
		waitFor(() -> STContext.getInst().telBean != null);

		// settings page: the bound device's row; a tap opens one device setting screen with type/id
		SetInfomationActivity set = Robolectric.buildActivity(SetInfomationActivity.class).setup().get();
		ListView list = (ListView) set.findViewById(R.id.list_view);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// The row shows the device's remark, or the user name when the remark is null or empty.
		assertEquals(u.remark == null || u.remark.isEmpty() ? u.userName : u.remark, text(row.findViewById(R.id.tv_care_name)));
		events.seen.clear();
		// A tap first queries the device's info and only then starts DeviceSettingActivity, with
		// type "1" and id "300002" but no "bean" extra.
		list.performItemClick(row, 0, 0);
		events.await(DeviceInfoEvent.class);
		Intent in = shadowOf(set).getNextStartedActivity();
		assertEquals(DeviceSettingActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("1", in.getStringExtra("type"));
		assertEquals("300002", in.getStringExtra("id"));
		assertFalse(in.hasExtra("bean"));
		events.seen.clear();
		Robolectric.buildActivity(DeviceSettingActivity.class, in).setup();
		events.await(DeviceInfoEvent.class);
		// Sends another info query after both screens have had theirs. The late DeviceInfoEvent
		// must not make the settings page start a second screen.
		BusinessManager.getInst().sendDeviceQueryDeviceInfo("1", "300002", "300002");
		settle();
		assertNull(shadowOf(set).getNextStartedActivity());
		// The five rows open the five screens listed in to, in the same order.
		int[] rows = {R.id.rel_layout1, R.id.rel_layout2, R.id.rel_layout3, R.id.rel_layout4, R.id.rel_layout5};
		Class<?>[] to = {BindCareScanActivity.class, MessActivity.class, MessageSystemActivity.class, TechnicalSupportActivity.class,
				SystemSettingActivity.class};
		for (int i = 0; i < rows.length; i++) {
			set.findViewById(rows[i]).performClick();
			assertEquals(to[i].getName(), started(set));
		}
		Activity tech = Robolectric.buildActivity(TechnicalSupportActivity.class).setup().get();
		assertEquals(tech.getString(R.string.service_tel) + "4000000000", text(tech.findViewById(R.id.tv_service_tel)));
		assertEquals("技术支持", text(tech.findViewById(R.id.tv_actionbar_title)));
		Activity sys = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
		assertEquals("当前版本：1.0", text(sys.findViewById(R.id.tv_version)));
		Activity more = Robolectric.buildActivity(AdditionalFunctionsActivity.class).setup().get();
		assertEquals("附加功能", text(more.findViewById(R.id.tv_actionbar_title)));

		// care list: three samples and the add row (CareBean rows of CareListAdapter); r3 flips to the care map
		CarelistActivity care = Robolectric.buildActivity(CarelistActivity.class).setup().get();
		ListView lv = (ListView) care.findViewById(R.id.lv_care);
		// Three sample rows plus the add row at index 3; clicking position 3 with a null view
		// opens the scan-to-bind screen.
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals("爸爸", text(lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_care_name)));
		assertEquals("添加牵挂", text(lv.getAdapter().getView(3, null, lv).findViewById(R.id.tv_care_name)));
		lv.performItemClick(null, 3, 3);
		assertEquals(BindCareScanActivity.class.getName(), started(care));
		care.findViewById(R.id.btn_actionbar_r3).performClick();
		// Idles for 1200 ms so the switch to the care map can finish before the fragment and its
		// map are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		assertTrue(care.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof CareMapFragment);
		assertEquals(2, ((MapView) care.findViewById(R.id.bmapView)).getMap().overlays.size());

		// personal-settings tab in a plain host, with the setting rows' adapter beside it
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Hosts the fragment in a plain FragmentActivity; commitNow creates its views at once, so
		// the buttons can be found in the next lines.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PersonalSettingFragment()).commitNow();
		int[] buttons = {R.id.btn_personal_setting, R.id.btn_mycare, R.id.btn_setting};
		Class<?>[] opens = {MessActivity.class, CarelistActivity.class, SystemSettingActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			host.findViewById(buttons[i]).performClick();
			assertEquals(opens[i].getName(), started(host));
		}
		host.findViewById(R.id.btn_custom_service).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The call starts only after the dialog's positive button and then a main-looper idle; the
		// resulting intent is ACTION_CALL with a tel: address.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());
		Information info = new Information();
		info.setNearname("宝贝");
		info.setFuwutime("2025-12-31");
		ListView settings = new ListView(host);
		// Builds the setting rows' adapter on its own with one Information item; the row must show
		// its name and service time.
		settings.setAdapter(new MySettingAdeperter(host, Arrays.asList(info)));
		View r = settings.getAdapter().getView(0, null, settings);
		assertEquals("宝贝", text(r.findViewById(R.id.nearname)));
		assertEquals("2025-12-31", text(r.findViewById(R.id.fuwu_time)));

		// http: HttpHelper posts to the server and names the action it answered
		String url = BusinessManager.getInst().URL + "/serviceTel.action";
		// A two-element array lets the anonymous listener store the answered action and the body;
		// a failure stores "failed " plus the status code instead.
		String[] got = new String[2];
		HttpHelper.getInst().init(new OnHttpListener() {
			public void onSuccess(String action, int code, Header[] h, byte[] body) {
				got[0] = action;
				got[1] = new String(body);
			}

			public void onFailure(String action, int code, Header[] h, byte[] body, Throwable error) {
				got[0] = "failed " + code;
			}
		});
		HttpHelper.getInst().postDefault(url, new RequestParams("userId", STContext.getInst().getUser().getUserId()));
		// The post is asynchronous, so the test waits for either callback before checking the
		// action name and the body.
		waitFor(() -> got[0] != null);
		assertEquals("serviceTel", got[0]);
		assertTrue(got[1].contains("4000000000"));
		assertEquals("ParenjoyServerHttp/serviceTel.action", UrlHelper.getAction(url));
		// No subscriber exception may have been posted at any point in this test.
		assertNull(events.first(SubscriberExceptionEvent.class));
	}
}
