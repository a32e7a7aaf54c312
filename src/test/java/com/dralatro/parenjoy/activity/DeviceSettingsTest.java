/*
 * Provides the shared base for the device-settings tests, together with the tests of
 * DeviceSettingActivity's own rows. The base logs in and binds a device or a contact through
 * BusinessManager. It refreshes the device list into MyDatabase and builds the extras the menu
 * passes. It then builds screens with Robolectric and drives their picker, wheel and confirm
 * dialogs as well as the result hand-off between screens. A Failures subscriber registered on the
 * default EventBus before each test records the first handler exception, and the after-method
 * turns it into a failure. The tests compare each row's text with what the server holds and with
 * what a freshly built screen shows.
 */
package com.dralatro.parenjoy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dralatro.parenjoy.AppTest;
import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.DeviceBean;
import com.dralatro.parenjoy.bean.UserDeviceBean;
import com.dralatro.parenjoy.bean.event.BindDeviceEvent;
import com.dralatro.parenjoy.bean.event.DeviceInfoEvent;
import com.dralatro.parenjoy.bean.event.DeviceSetIsLocationEvent;
import com.dralatro.parenjoy.bean.event.DeviceUpdateRemarkDeviceEvent;
import com.dralatro.parenjoy.bean.event.GpsListEvent;
import com.dralatro.parenjoy.bean.event.MessageBoxEvent;
import com.dralatro.parenjoy.bean.event.RemindCreateEvent;
import com.dralatro.parenjoy.bean.event.SetMealEvent;
import com.dralatro.parenjoy.bean.proctocol.device_bindUserDeviceBean;
import com.dralatro.parenjoy.bean.proctocol.device_queryUserDeviceBean;
import com.dralatro.parenjoy.bean.proctocol.device_setUpIsLocationBean;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.utils.MyDatabase;
import com.dralatro.parenjoy.utils.STContext;
import com.dralatro.parenjoy.wheelview.WheelView;
import com.loopj.android.http.RequestParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opening the device settings as the main screens' menu does, and driving their screens, pickers and wheels. */
abstract class DeviceSettingsBase extends AppTest {
	/**
	 * Recreated before each test, and used to wait for replies posted on the bus.
	 */
	protected Events events;
	private Failures failures;

	/** The first handler that threw (EventBus reports it; tests clear events.seen as they go). */
	public static class Failures {
		/**
		 * Only the first exception is kept, and any later one is ignored.
		 */
		SubscriberExceptionEvent first;

		public void onEvent(SubscriberExceptionEvent e) {
			first = first == null ? e : first;
		}
	}

	@Before
	public void watch() {
		events = new Events();
		EventBus.getDefault().register(failures = new Failures());
	}

	/** No screen's handler may throw, also not one left under a sub-screen that gets the sub-screen's reply. */
	@After
	public void noHandlerFailed() {
		SubscriberExceptionEvent failed = failures.first;
		if (failed != null) {
			// The message names the throwing handler and the event it got, and the original
			// throwable becomes the cause.
			throw new AssertionError(failed.causingSubscriber + " on " + failed.causingEvent, failed.throwable);
		}
	}

	/** Logs in, binds by the app's bind action, loads the list as the main screen does; the menu's extras. */
	protected Intent menuIntent(String phone, String no, String type, String id) {
		String me = loggedIn(phone, "secret1");
		device_bindUserDeviceBean bind = new device_bindUserDeviceBean();
		bind.deviceNo = no;
		bind.userId = me;
		BusinessManager.getInst().sendDevice_bindUserDevice(bind);
		// The bind must be confirmed before the list refresh, or the new device would be absent
		// from the list that is read next.
		events.await(BindDeviceEvent.class);
		// The refresh fills MyDatabase, from which getDeviceBeans then reads userDeviceId and
		// remark for the extras.
		refreshList();
		UserDeviceBean u = MyDatabase.getInst().getDeviceBeans(type, id);
		return new Intent().putExtra("type", type).putExtra("id", id).putExtra("userDeviceId", u.userDeviceId)
				.putExtra("remark", u.remark);
	}

	protected void refreshList() {
		// Cleared so the awaited GpsListEvent is the reply to this query.
		events.seen.clear();
		device_queryUserDeviceBean query = new device_queryUserDeviceBean();
		query.userId = STContext.getInst().getUser().getUserId();
		query.mflag = "1";
		BusinessManager.getInst().sendDevice_queryUserDevice(query);
		events.await(GpsListEvent.class);
	}

	/** Device 800n (version "2": every row, battery 80%) bound to 1380008 0n. */
	protected Intent bound(String n) {
		// For n = "001", the device is "800001" with IMEI "860000080800001" and SIM "13800089001",
		// and it is bound to user "13800080001".
		server.addDevice("800" + n, "860000080800" + n, "13800089" + n, "2");
		// The position is dated one minute back, and its battery value 80 is what the settings
		// screen shows as "80%".
		server.addPosition("800" + n, 116.4, 39.9, System.currentTimeMillis() - 60000, 80);
		return menuIntent("13800080" + n, "800" + n, "1", "800" + n);
	}

	/** Contact 1380008 5n (named user5n) bound by phone to 1380008 0n. */
	protected Intent contact(String n) {
		// The contact's phone number serves as the device number and its registered id as the id,
		// with type "2".
		String id = registered("13800085" + n, "secret1");
		return menuIntent("13800080" + n, "13800085" + n, "2", id);
	}

	protected DeviceSettingActivity device(String n) {
		return settings(bound(n));
	}

	protected DeviceSettingActivity settings(Intent extras) {
		// Cleared so the two awaits below match this screen's own startup replies, the device's
		// information and the plans.
		events.seen.clear();
		DeviceSettingActivity a = Robolectric.buildActivity(DeviceSettingActivity.class, extras).setup().get();
		events.await(DeviceInfoEvent.class);
		events.await(SetMealEvent.class);
		return a;
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Builds the screen the activity started, with the intent it gave. */
	protected static <T extends Activity> T open(Activity from, Class<T> c) {
		// getNextStartedActivity removes the intent, so each started screen can be opened once;
		// peekNextStartedActivity in the tests reads an intent without removing it.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Hands the finished sub-screen's result to the screen that started it. */
	protected static void back(Activity under, Activity sub) {
		// A result exists only once the sub-screen has finished itself.
		waitFor(sub::isFinishing);
		// The sub-screen's own intent serves as the request, so the parent sees the result as an
		// answer to what it started.
		shadowOf(under).receiveResult(sub.getIntent(), shadowOf(sub).getResultCode(),
				shadowOf(sub).getResultIntent());
	}

	protected static void idle() {
		// Runs the main-looper tasks that fall due within 300 ms, such as delayed posts and layout
		// passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** Turns the latest wheel dialog to the row, lets it settle as after a finger, then OK. */
	protected static void wheelTo(int row) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		WheelView w = (WheelView) d.findViewById(R.id.wheel_view_wv);
		// Idling first lays out the wheel, so the item height read below is the real one.
		idle();
		// The offset is row × item height; for example, row 3 with 40 px items scrolls to y = 120.
		w.scrollTo(0, row * ((ViewGroup) w.getChildAt(0)).getChildAt(0).getHeight());
		w.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
		d.findViewById(R.id.btn_ok).performClick();
	}

	/** Sets the wheels of the latest picker (options or hours, minutes) and confirms. */
	protected static void choose(int... values) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		View v = shadowOf(d).getView();
		for (int i = 0; i < values.length; i++) {
			((NumberPicker) (v instanceof NumberPicker ? v : ((ViewGroup) v).getChildAt(i))).setValue(values[i]);
		}
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	protected static void confirm(boolean yes) {
		// The positive button confirms and the negative button cancels, and idle then runs
		// whatever the click posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE)
				.performClick();
		idle();
	}

	/** Opens UpdateTextActivity from the row, types the text and saves. */
	protected static UpdateTextActivity edit(DeviceSettingActivity a, int row, String text) {
		a.findViewById(row).performClick();
		UpdateTextActivity t = open(a, UpdateTextActivity.class);
		((EditText) t.findViewById(R.id.edit_text)).setText(text);
		// The screen is returned so that callers can hand its result back or check that it stayed
		// open.
		t.findViewById(R.id.btn_actionbar_r3).performClick();
		return t;
	}
}

/** Device settings (issue 8): DeviceSettingActivity's own rows against the stand-in server. */
public class DeviceSettingsTest extends DeviceSettingsBase {

	@Test
	public void showsTheStoredDeviceSettings() {
		Intent menu = bound("001");
		// The remark and the location switch are changed on the server before the screen opens, so
		// the screen must show the stored values.
		BusinessManager.getInst().sendDeviceUpdateRemarkDevice("800001", "书包");
		device_setUpIsLocationBean off = new device_setUpIsLocationBean();
		off.type = "1";
		off.deviceId = "800001";
		off.isLocation = "0";
		BusinessManager.getInst().sendDeviceSetUpIsLocation(off);
		events.await(DeviceSetIsLocationEvent.class);
		events.await(DeviceUpdateRemarkDeviceEvent.class);
		DeviceSettingActivity a = settings(menu);
		assertEquals("设备设置", text(a, R.id.tv_actionbar_title));
		assertEquals("书包", text(a, R.id.tv_username));
		assertEquals("80%", text(a, R.id.tv_electricity));
		// With nothing set, the frequency shows "5分钟" and the volume shows "04".
		assertEquals("5分钟", text(a, R.id.tv_current_frequency));
		assertEquals("04", text(a, R.id.tv_volume));
		assertNotNull(((ImageView) a.findViewById(R.id.iv_icon)).getDrawable()); // no icon: the placeholder
		assertEquals("开", text(a, R.id.csb_lighting));
		assertEquals(View.GONE, a.findViewById(R.id.ll_gps_locate).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ll_voice_chat).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ll_expire).getVisibility());
	}

	@Test
	public void showsThePhoneUserSettingsAndOpensVoiceChat() {
		DeviceSettingActivity a = settings(contact("002"));
		assertEquals("手机设置", text(a, R.id.tv_actionbar_title));
		assertEquals("user5002", text(a, R.id.tv_username));
		assertEquals("开", text(a, R.id.CheckSwithcButton));
		assertEquals(View.GONE, a.findViewById(R.id.ll_volume).getVisibility());
		a.findViewById(R.id.ll_voice_chat).performClick();
		// A peek leaves the intent in place for open below.
		Intent chat = shadowOf(a).peekNextStartedActivity();
		assertEquals("13800085002", chat.getStringExtra("userPhone"));
		assertEquals("2", chat.getStringExtra("type"));
		assertEquals("user5002", text(open(a, VoiceChatActivity.class), R.id.tv_actionbar_title));
	}

	@Test
	public void tracksThePhoneUserOnOff() {
		Intent menu = contact("003");
		DeviceSettingActivity a = settings(menu);
		a.findViewById(R.id.CheckSwithcButton).performClick();
		// Reopening the screen then shows the switch as stored on the server.
		assertEquals(1, events.await(DeviceSetIsLocationEvent.class).code);
		assertEquals("关", text(settings(menu), R.id.CheckSwithcButton));
	}

	@Test
	public void renamesTheDevice() {
		DeviceSettingActivity a = device("004");
		UpdateTextActivity t = edit(a, R.id.ll_username, "小明的表");
		back(a, t);
		assertEquals("小明的表", server.deviceValue("800004", "remark"));
		assertEquals("小明的表", text(a, R.id.tv_username));
	}

	@Test
	public void renamesThePhoneUser() {
		Intent menu = contact("005");
		DeviceSettingActivity a = settings(menu);
		back(a, edit(a, R.id.ll_username, "奶奶"));
		assertEquals("奶奶", text(a, R.id.tv_username));
		// Re-reading the list from the server shows that the remark was stored there and not only
		// on the screen.
		refreshList();
		assertEquals("奶奶", MyDatabase.getInst().getDeviceBeans("2", menu.getStringExtra("id")).remark);
	}

	@Test
	public void setsTheEmergencyNumber() {
		DeviceSettingActivity a = device("006");
		back(a, edit(a, R.id.ll_emergency, "13800089999"));
		assertEquals("13800089999", server.deviceValue("800006", "emergencyPhone"));
		assertEquals("13800089999", text(a, R.id.tv_emergency));
	}

	@Test
	public void changesTheDeviceIconFromTheGallery() {
		DeviceSettingActivity a = device("007");
		a.findViewById(R.id.ll_icon).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pickPhotoBtn).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The gallery answers with a content URI, which the screen passes on unchanged to the crop
		// step.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("content://media/external/images/media/7", crop.getDataString());
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		waitFor(() -> server.deviceValue("800007", "icon").endsWith("temphead.jpg"));
		// The local device row gets the same icon path as the server.
		waitFor(() -> server.deviceValue("800007", "icon").equals(MyDatabase.getInst().getDeviceBeans("1", "800007").deviceIcon));
	}

	@Test
	public void setsTheVolumeFromTheWheel() {
		DeviceSettingActivity a = device("008");
		a.findViewById(R.id.ll_volume).performClick();
		wheelTo(3);
		// Wheel row 3 is stored and shown as the two-digit "03".
		waitFor(() -> "03".equals(server.deviceValue("800008", "volume")));
		waitFor(() -> "03".equals(text(a, R.id.tv_volume)));
	}

	@Test
	public void eachSwitchSendsItsActionAndShowsTheStoredState() {
		Intent menu = bound("009");
		DeviceSettingActivity a = settings(menu);
		// The ids and the fields are paired by index, and each click must flip its field on the
		// server.
		int[] ids = {R.id.csb_remind, R.id.csb_lighting, R.id.csb_gps_locate, R.id.csb_wifi_locate, R.id.csb_shock, R.id.csb_batterykey};
		String[] fields = {"batteryRemind", "ledState", "gpsState", "wifiState", "shockState", "closeLock"};
		for (int i = 0; i < ids.length; i++) {
			// was is read before the click, so waitFor ends once the stored value has changed.
			String field = fields[i], was = server.deviceValue("800009", field);
			a.findViewById(ids[i]).performClick();
			waitFor(() -> !was.equals(server.deviceValue("800009", field)));
		}
		waitFor(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
		DeviceSettingActivity again = settings(menu);
		for (int i = 0; i < ids.length; i++) {
			// A stored "1" is shown as "开", and any other value is shown as "关". Both the screen
			// that was clicked and a freshly built one must agree.
			String shown = "1".equals(server.deviceValue("800009", fields[i])) ? "开" : "关";
			assertEquals(fields[i], shown, text(a, ids[i]));
			assertEquals(fields[i], shown, text(again, ids[i]));
		}
	}

	@Test
	public void restartsAndShutsTheDeviceDown() {
		DeviceSettingActivity a = device("010");
		a.findViewById(R.id.ll_yuanchengkongzhi).performClick();
		LongCtrolActivity c = open(a, LongCtrolActivity.class);
		c.findViewById(R.id.ll_long_close).performClick();
		confirm(true);
		// Shutting down sets the state to "0", and restarting below sets it back to "1".
		waitFor(() -> "0".equals(server.deviceValue("800010", "state")));
		waitFor(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
		c.findViewById(R.id.ll_long_restart).performClick();
		assertEquals("点击确定后，设备将重启！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm(true);
		waitFor(() -> "1".equals(server.deviceValue("800010", "state")));
	}

	@Test
	public void showsTheDeviceInformationWithItsUsers() {
		DeviceSettingActivity a = device("011");
		a.findViewById(R.id.ll_device_information).performClick();
		DeviceInformationActivity i = open(a, DeviceInformationActivity.class);
		// bound("011") gives this IMEI and the SIM shown below.
		assertEquals("860000080800011", text(i, R.id.tv_imei));
		assertEquals("13800089011", text(i, R.id.tv_phone));
		assertEquals("在线", text(i, R.id.tv_state));
		ListView users = i.findViewById(R.id.lv_binded_user);
		waitFor(() -> users.getAdapter().getCount() == 1);
		idle();
		assertEquals("13800080011", ((TextView) users.getChildAt(0).findViewById(R.id.tv_userPhone)).getText().toString());
	}

	@Test
	public void opensTheDevicesReminders() {
		DeviceSettingActivity a = device("012");
		RequestParams remind = new RequestParams();
		remind.put("userId", STContext.getInst().getUser().getUserId());
		remind.put("type", "1");
		remind.put("deviceId", "800012");
		// The reminder is created before the list screen opens, so its first load must list it.
		remind.put("remindTime", "8:30");
		remind.put("remindTitle", "吃药");
		BusinessManager.getInst().sendCreateRemind(remind);
		events.await(RemindCreateEvent.class);
		a.findViewById(R.id.ll_remind_setting).performClick();
		assertEquals("800012", ((DeviceBean) shadowOf(a).peekNextStartedActivity().getSerializableExtra("device")).deviceId);
		RemindSettingActivity r = open(a, RemindSettingActivity.class);
		ListView list = r.findViewById(R.id.lv_remind);
		waitFor(() -> list.getAdapter().getCount() == 1);
	}

	@Test
	public void renewsWithAnOrderThatStaysUnpaid() {
		DeviceSettingActivity a = device("013");
		// Kept so the end of the test can show that an unpaid order leaves the expiry as it was.
		String expiry = server.deviceValue("800013", "validityPeriod");
		a.findViewById(R.id.ll_xufei).performClick();
		// Wheel row 1 is the second plan, shown as "2年" at "180元".
		wheelTo(1);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		PayforActivity p = open(a, PayforActivity.class);
		assertTrue(text(p, R.id.tv_out_trade_no).startsWith("PJ"));
		assertEquals("2年", text(p, R.id.tv_year));
		assertEquals("180元", text(p, R.id.tv_money));
		p.findViewById(R.id.btn_pay).performClick();
		// The payment is not completed, so the screen stays open and the expiry is unchanged.
		assertEquals("支付未成功", text(p, R.id.tv_pay_result));
		assertFalse(p.isFinishing());
		assertEquals(expiry, server.deviceValue("800013", "validityPeriod"));
	}

	/** The checks the screens make: blank text, the expiry, a cancelled remote command. */
	@Test
	public void refusesBlankTextShowsOnlyRenewalWhenExpiredAndKeepsCancelledCommands() {
		Intent menu = bound("014");
		DeviceSettingActivity a = settings(menu);
		// Whitespace only counts as blank: the screen shows the context_null text, stays open, and
		// the server keeps its empty value.
		UpdateTextActivity t = edit(a, R.id.ll_emergency, "  ");
		idle();
		assertEquals(t.getString(R.string.context_null), ShadowToast.getTextOfLatestToast());
		assertFalse(t.isFinishing());
		assertEquals("", server.deviceValue("800014", "emergencyPhone"));
		a.findViewById(R.id.ll_yuanchengkongzhi).performClick();
		open(a, LongCtrolActivity.class).findViewById(R.id.ll_long_close).performClick();
		// Cancelling the dialog sends nothing, so the state stays "1".
		confirm(false);
		assertEquals("1", server.deviceValue("800014", "state"));
		// After expiry, the rebuilt screen shows the renewal panel instead of the content, and
		// wheel row 0 chooses "1年".
		server.expire("800014");
		DeviceSettingActivity expired = settings(menu);
		assertEquals(View.VISIBLE, expired.findViewById(R.id.ll_expire).getVisibility());
		assertEquals(View.GONE, expired.findViewById(R.id.sv_content).getVisibility());
		expired.findViewById(R.id.btn_expire).performClick();
		wheelTo(0);
		waitFor(() -> shadowOf(expired).peekNextStartedActivity() != null);
		assertEquals("1年", text(open(expired, PayforActivity.class), R.id.tv_year));
	}

	/** Replies still on their way: a message count before the device's information, renewing before the plans. */
	@Test
	public void waitsForTheDeviceInformationAndThePlans() {
		Intent menu = bound("015");
		events.seen.clear();
		// create() runs only onCreate, so the startup replies still wait on the main looper.
		DeviceSettingActivity a = Robolectric.buildActivity(DeviceSettingActivity.class, menu).create().get();
		// A message count arrives before the device's information, and the screen must take it
		// without a handler throwing.
		EventBus.getDefault().post(new MessageBoxEvent("13800089015"));
		// Runs main-looper tasks one at a time for up to 10 seconds until the device's information
		// has been seen.
		for (long end = System.currentTimeMillis() + 10000; events.first(DeviceInfoEvent.class) == null
				&& System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).runOneTask(); // up to the device's information, not the plans
		}
		a.findViewById(R.id.ll_xufei).performClick();
		// While the plans have not arrived, the renew click opens no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		events.await(SetMealEvent.class);
		a.findViewById(R.id.ll_xufei).performClick();
		// Once the plans have arrived, the same click opens the renewal wheel.
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
