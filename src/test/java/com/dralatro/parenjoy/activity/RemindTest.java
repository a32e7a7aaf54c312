/*
 * Robolectric tests of a device's reminders. They cover the RemindSettingActivity list reached
 * from the main menu and from device settings, switching a reminder off and on, deleting one
 * through its swipe menu, and AddRemindActivity with its repeat, tag and voice-recording steps.
 * The last test covers the TixingAcitvity pop-up. Reminders are created, read and deleted on the
 * server through helpers, so the app's list can be checked against the server and can meet changes
 * it did not make. Each MediaPlayer the app creates is collected in players so that playback can
 * be checked.
 */
package com.dralatro.parenjoy.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dralatro.parenjoy.AppTest;
import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.DeviceBean;
import com.dralatro.parenjoy.bean.RemindBean;
import com.dralatro.parenjoy.bean.event.RemindCreateEvent;
import com.dralatro.parenjoy.bean.event.RemindListEvent;
import com.dralatro.parenjoy.bean.event.RemindUpdateIsUseEvent;
import com.dralatro.parenjoy.bean.proctocol.remindBean;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.utils.AppContext;
import com.dralatro.parenjoy.utils.AudioRecord;
import com.dralatro.parenjoy.utils.STContext;
import com.loopj.android.http.RequestParams;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: a device's reminders (list, switch, delete, add a voice reminder and listen to it) and the reminder pop-up. */
public class RemindTest extends AppTest {
	/**
	 * A list that can be read while another thread adds to it, since tests poll it with waitFor
	 * while the app creates players.
	 */
	private final List<MediaPlayer> players = new CopyOnWriteArrayList<>();

	@Before
	public void playersPlay() {
		// Every data source reports a 100 ms duration and no preparation delay, so players can
		// prepare and start rather than fail on an unknown source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// Records each MediaPlayer the app creates, in creation order, so a test can find it and
		// inspect its shadow.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(p));
	}

	/** A reminder of the device, made on the server as AddRemindActivity makes one. */
	private static void remind(String dev, String time, String title, String repeat) {
		// Times are sent exactly as given, so "21:0" is stored without padding. An isRepeat of "1"
		// is listed as every day ("每天") and "0" as once ("单次"). The creation must return code 1
		// before the test goes on.
		Events events = new Events();
		RequestParams p = new RequestParams();
		p.put("userId", STContext.getInst().getUser().getUserId());
		p.put("type", "1");
		p.put("deviceId", dev);
		p.put("remindTime", time);
		p.put("remindTitle", title);
		p.put("isRepeat", repeat);
		BusinessManager.getInst().sendCreateRemind(p);
		assertEquals(1, events.await(RemindCreateEvent.class).code);
		// Unregisters the collector so it stops gathering events once this helper returns.
		EventBus.getDefault().unregister(events);
	}

	/** The device's reminders as the server holds them. */
	private static List<RemindBean> onServer(String dev) {
		Events events = new Events();
		// Asks for the device's reminders with type "1"; the list comes back in a RemindListEvent
		// and is returned as the server sent it.
		remindBean q = new remindBean();
		q.type = "1";
		q.deviceId = dev;
		BusinessManager.getInst().sendRemind(q);
		List<RemindBean> list = events.await(RemindListEvent.class).list;
		EventBus.getDefault().unregister(events);
		return list;
	}

	/** Another phone deletes the reminder (straight on the server). */
	private static void deletedElsewhere(String remindId) throws Exception {
		// Calls the server's delete action directly, so the app does not know the reminder has
		// gone. The reply body must contain "code":1, and try-with-resources closes the stream
		// either way.
		try (InputStream in = new URL(BusinessManager.getInst().URL + "/remind_deleteRemind.action?remindId=" + remindId).openStream()) {
			assertTrue(new String(in.readAllBytes()).contains("\"code\":1"));
		}
	}

	/** The list as the main screen's menu opens it. */
	private static ListView fromMenu(String dev, int rows) {
		// The menu path passes the type and device id as plain strings, with sendFrom
		// "MainActivity".
		Intent i = new Intent().putExtra("type", "1").putExtra("id", dev).putExtra("sendFrom", "MainActivity");
		return rows(Robolectric.buildActivity(RemindSettingActivity.class, i).setup().get(), rows);
	}

	/** The list as DeviceSettingActivity opens it. */
	private static ListView fromDevice(String dev, int rows) {
		DeviceBean device = new DeviceBean();
		device.deviceId = dev;
		device.type = "1";
		// The device-settings path instead passes a whole DeviceBean under "device"; both paths
		// must list the same reminders.
		Intent i = new Intent().putExtra("device", device).putExtra("sendFrom", "DeviceSettingActivity");
		return rows(Robolectric.buildActivity(RemindSettingActivity.class, i).setup().get(), rows);
	}

	private static ListView rows(Activity a, int rows) {
		ListView list = a.findViewById(R.id.lv_remind);
		// Polls until the adapter holds the expected count, which comes from a server reply. A
		// count of 0 lets tests wait for an emptied list.
		waitFor(() -> list.getAdapter().getCount() == rows);
		// Then idles the main looper for 100 ms so the ListView lays out its row views, because
		// getChildAt only returns rows that have been laid out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void toast(String text) {
		// Toasts follow server replies, so this polls until the latest toast has the expected text
		// instead of reading it once.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void touch(View v, int action) {
		// Sends the event at (10, 10), inside the view, with down time 0, so the view's own touch
		// handling receives it as a real press or release.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	@Test
	public void listsTheDevicesRemindersFromTheMenuAndTheDeviceSettings() {
		loggedIn("13800090001", "secret1");
		remind("900001", "8:30", "吃药", "1");
		remind("900001", "21:0", "睡觉", "0");
		remind("900002", "7:0", "起床", "0");
		ListView list = fromMenu("900001", 2);
		assertEquals("8:30 吃药 每天", text(list.getChildAt(0), R.id.lv_remind_time) + " " + text(list.getChildAt(0), R.id.lv_remind_note)
				+ " " + text(list.getChildAt(0), R.id.lv_remind_tag));
		assertEquals("21:0 睡觉 单次", text(list.getChildAt(1), R.id.lv_remind_time) + " " + text(list.getChildAt(1), R.id.lv_remind_note)
				+ " " + text(list.getChildAt(1), R.id.lv_remind_tag));
		Activity a = (Activity) list.getContext();
		assertEquals(View.GONE, a.findViewById(R.id.tv_no_remind).getVisibility());
		a.findViewById(R.id.btn_actionbar_r2).performClick();
		Intent add = shadowOf(a).getNextStartedActivity();
		assertEquals(AddRemindActivity.class.getName(), add.getComponent().getClassName());
		// The add button passes the list's type and device id on to AddRemindActivity, so a new
		// reminder goes to the same device.
		assertEquals("1 900001", add.getStringExtra("type") + " " + add.getStringExtra("deviceId"));

		ListView l = fromDevice("900002", 1);
		assertEquals("起床", text(l.getChildAt(0), R.id.lv_remind_note));
		Activity none = (Activity) fromDevice("900003", 0).getContext();
		waitFor(() -> none.findViewById(R.id.tv_no_remind).getVisibility() == View.VISIBLE);
	}

	@Test
	public void switchesAReminderOffAndOn() throws Exception {
		loggedIn("13800090002", "secret1");
		remind("900011", "9:0", "喝水", "1");
		ListView list = fromMenu("900011", 1);
		View row = list.getChildAt(0);
		// The reminder starts switched on, so the first click sets isUse to "0" and the second
		// sets it back to "1". The note turns grey when off and black when on, and the server must
		// agree after each click.
		for (String isUse : new String[] {"0", "1"}) {
			Events switched = new Events();
			row.findViewById(R.id.CheckSwithcButton).performClick();
			assertEquals("1", switched.await(RemindUpdateIsUseEvent.class).code);
			assertEquals(isUse, onServer("900011").get(0).isUse);
			assertEquals(isUse.equals("1") ? Color.BLACK : Color.GRAY, ((TextView) row.findViewById(R.id.lv_remind_note)).getCurrentTextColor());
		}
		// gone from the server meanwhile: refused, and the list is asked again
		deletedElsewhere(onServer("900011").get(0).remindId);
		row.findViewById(R.id.CheckSwithcButton).performClick();
		toast("设置失败");
		rows((Activity) list.getContext(), 0);
	}

	@Test
	public void deletesAReminderFromItsSwipeMenu() throws Exception {
		loggedIn("13800090003", "secret1");
		remind("900021", "6:30", "起床", "1");
		remind("900021", "12:0", "吃饭", "1");
		ListView list = fromMenu("900021", 2);
		((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
		toast("删除成功");
		rows((Activity) list.getContext(), 1);
		assertEquals("吃饭", text(list.getChildAt(0), R.id.lv_remind_note));
		// The server must hold only the remaining reminder, so the delete reached it and did not
		// just drop the row locally.
		assertEquals("吃饭", onServer("900021").get(0).remindTitle);
		// deleted elsewhere meanwhile
		deletedElsewhere(onServer("900021").get(0).remindId);
		((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
		// Deleting a reminder the server no longer has must show a failure toast rather than a
		// success.
		toast("删除失败");
	}

	@Test
	public void addsAVoiceReminderThatTheListShowsAndPlays() throws Exception {
		loggedIn("13800090004", "secret1");
		ListView list = fromMenu("900031", 0);
		Activity settings = (Activity) list.getContext();
		settings.findViewById(R.id.btn_actionbar_r2).performClick();
		AddRemindActivity add = Robolectric.buildActivity(AddRemindActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		add.findViewById(R.id.btn_actionbar_r3).performClick();
		toast("请先录音");
		TimePicker time = add.findViewById(R.id.timePicker);
		time.setHour(7);
		time.setMinute(5);

		add.findViewById(R.id.ll_repeat).performClick();
		IntentForResult r = shadowOf(add).getNextStartedActivityForResult();
		RepeatTimesActivity repeat = Robolectric.buildActivity(RepeatTimesActivity.class, r.intent).setup().get();
		ListView choices = repeat.findViewById(R.id.lv_repeat_times);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("每天", text(choices.getChildAt(1), R.id.tv_repeatchoice));
		// Row 1 is "每天", every day. Choosing it finishes the screen at once, and its result is
		// then handed back to AddRemindActivity by hand.
		choices.performItemClick(choices.getChildAt(1), 1, 1);
		assertTrue(repeat.isFinishing());
		shadowOf(add).receiveResult(r.intent, shadowOf(repeat).getResultCode(), shadowOf(repeat).getResultIntent());
		assertEquals("每天", ((TextView) add.findViewById(R.id.tv_repeatchoice)).getText().toString());

		add.findViewById(R.id.ll_tag).performClick();
		r = shadowOf(add).getNextStartedActivityForResult();
		RemindTagActivity tag = Robolectric.buildActivity(RemindTagActivity.class, r.intent).setup().get();
		// An empty tag is refused with a toast, and the screen stays open until a tag is typed.
		tag.findViewById(R.id.btn_actionbar_r3).performClick();
		toast("请输入标签");
		((EditText) tag.findViewById(R.id.et_remind_tag)).setText("吃药");
		tag.findViewById(R.id.btn_actionbar_r3).performClick();
		shadowOf(add).receiveResult(r.intent, shadowOf(tag).getResultCode(), shadowOf(tag).getResultIntent());
		assertEquals("吃药", ((TextView) add.findViewById(R.id.tv_remindchoice)).getText().toString());

		TextView record = add.findViewById(R.id.btn_recording);
		touch(record, MotionEvent.ACTION_DOWN);
		// A press with no pause between down and up is rejected as too short, and the button says
		// so.
		touch(record, MotionEvent.ACTION_UP);
		assertEquals("录音时间太短", record.getText().toString());
		add.findViewById(R.id.btn_actionbar_r3).performClick();
		toast("请先录音");

		// These exact bytes stand for the recording; the server must later return the same bytes
		// at the reminder's remindUrl.
		byte[] clip = "#!AMR\nremind".getBytes();
		touch(record, MotionEvent.ACTION_DOWN);
		assertEquals("松开结束", record.getText().toString());
		MediaRecorder recorder = ReflectionHelpers.getField(AudioRecord.getInst(), "recorder");
		// The shadow recorder writes no audio, so the clip is written to the path the recorder was
		// given; that file is what gets uploaded.
		Files.write(Paths.get(shadowOf(recorder).getOutputPath()), clip);
		// One second of real time between down and up gets past the too-short check that refused
		// the press above.
		Thread.sleep(1000);
		touch(record, MotionEvent.ACTION_UP);
		assertEquals("重新录音", record.getText().toString());
		assertEquals(View.VISIBLE, add.findViewById(R.id.btn_paly).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the level polling ends by itself
		// handler and runnable are private fields of AddRemindActivity. After three seconds of
		// idling, the level-polling runnable must no longer be queued on that handler.
		assertFalse(ReflectionHelpers.<Handler>getField(add, "handler").hasCallbacks(ReflectionHelpers.getField(add, "runnable")));
		add.findViewById(R.id.btn_actionbar_r3).performClick();
		waitFor(add::isFinishing);

		rows(settings, 1);
		View row = list.getChildAt(0);
		assertEquals("7:5 吃药 每天", text(row, R.id.lv_remind_time) + " " + text(row, R.id.lv_remind_note) + " " + text(row, R.id.lv_remind_tag));
		// remindUrl is read from the adapter's item, which holds the list as the app received it
		// from the server.
		String url = ((RemindBean) list.getAdapter().getItem(0)).remindUrl;
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(clip, in.readAllBytes());
		}
		row.findViewById(R.id.tv_voice).performClick();
		// Waits until exactly one player exists and has started, so tapping the voice label must
		// create a single player and start it.
		waitFor(() -> players.size() == 1 && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(DataSource.toDataSource(url), shadowOf(players.get(0)).getDataSource());
	}

	@Test
	public void theReminderPopUpShowsTheTextAndRings() {
		Intent i = new Intent(AppContext.getInst(), TixingAcitvity.class).putExtra("str", "该吃药了");
		TixingAcitvity t = Robolectric.buildActivity(TixingAcitvity.class, i).setup().get();
		// The helper takes a View, so the decor view lets it search the whole window for the text.
		assertEquals("该吃药了", text(t.getWindow().getDecorView(), R.id.tv_tixing));
		waitFor(() -> players.size() == 1 && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(DataSource.toDataSource(t, Settings.System.DEFAULT_NOTIFICATION_URI), shadowOf(players.get(0)).getDataSource());
		t.findViewById(R.id.btn_tixing_ok).performClick();
		assertTrue(t.isFinishing());
	}
}
