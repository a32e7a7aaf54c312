/*
 * Drives the locate-frequency screen and its sub-screens (power save, power-save time and sport
 * rules) with Robolectric, starting each test from a DeviceSettingActivity built by the base
 * class. Each sub-screen is built from the intent its parent started, and its result is handed
 * back with back, so the tests walk the same chain of screens a user would. Before a request is
 * triggered the tests clear events.seen, so that the following await matches that request's reply
 * and not an earlier reply of the same type. The assertions check both the text on screen and the
 * values the server stores.
 */
package com.dralatro.parenjoy.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.event.AdvanceDelRateEvent;
import com.dralatro.parenjoy.bean.event.AdvanceEvent;
import com.dralatro.parenjoy.bean.event.AdvanceMakeAdvanceRateEvent;
import com.dralatro.parenjoy.bean.event.AdvanceUpdateEvent;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.utils.STContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device settings (issue 8): locate frequency, power save and sport rules, and the replies that reach the screens underneath. */
public class DeviceSettingsLocatingTest extends DeviceSettingsBase {

	/** LocateFrequencyActivity as the settings screen opens it, once the advanced modes arrived. */
	private ActivityController<LocateFrequencyActivity> locating(DeviceSettingActivity a) {
		// The click makes the settings screen start LocateFrequencyActivity, and
		// getNextStartedActivity below takes that intent.
		a.findViewById(R.id.ll_locate_frequency).performClick();
		// Cleared before setup so the AdvanceEvent awaited below is the reply to this screen's own
		// startup request.
		events.seen.clear();
		ActivityController<LocateFrequencyActivity> c = Robolectric.buildActivity(LocateFrequencyActivity.class,
				shadowOf(a).getNextStartedActivity()).setup();
		// Callers get the screen only after the advanced modes' reply has arrived, so the rows
		// already show the loaded state.
		events.await(AdvanceEvent.class);
		return c;
	}

	/** The screen shows again after a sub-screen closed; returns what the server now says of the modes. */
	private AdvanceEvent returnTo(ActivityController<?> c) {
		events.seen.clear();
		// Returning to the foreground makes the screen ask the server again, and the clear above
		// keeps the await on the next line to that fresh reply.
		c.pause().stop().restart().resume(); // restart() runs onRestart and onStart
		return events.await(AdvanceEvent.class);
	}

	/** The first rule row of the sport screen, once the list has n rows. */
	private static ViewGroup rule(SportActivity s, int n) {
		ListView list = s.findViewById(R.id.lv_sport_info);
		// Rows arrive asynchronously, so this first waits for the adapter count. The idle that
		// follows lets the ListView lay out its children, because before layout getChildAt has no
		// child to return.
		waitFor(() -> list.getAdapter().getCount() == n);
		idle();
		// With n = 0 the list has no children, so this returns null, and the caller uses it only
		// to wait for the list to empty.
		return (ViewGroup) list.getChildAt(0);
	}

	/**
	 * Row-scoped counterpart of the base class's text(Activity, int), for views such as list rows.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void setsTheLocateFrequency() {
		DeviceSettingActivity a = device("101");
		LocateFrequencyActivity l = locating(a).get();
		assertEquals("5分钟", text(l, R.id.tv_locate_frequency));
		l.findViewById(R.id.rl_locate_frequency).performClick();
		// Option index 2 is shown as "30分钟" and stored as "1800000": 30 × 60 × 1000 ms.
		choose(2);
		waitFor(() -> "30分钟".equals(text(l, R.id.tv_locate_frequency)));
		assertEquals("1800000", server.deviceValue("800101", "locationRate"));
		// The left action-bar button closes the screen, and back hands its result to the settings
		// screen, whose frequency row then updates.
		l.findViewById(R.id.btn_actionbar_l).performClick();
		back(a, l);
		assertEquals("30分钟", text(a, R.id.tv_current_frequency));
	}

	@Test
	public void powerSaveOnItsTimeWindowThenOff() {
		ActivityController<LocateFrequencyActivity> lc = locating(device("102"));
		LocateFrequencyActivity l = lc.get();
		assertEquals("关闭", text(l, R.id.tv_power_save));
		l.findViewById(R.id.rl_power_save).performClick();
		PowerSaveActivity p = open(l, PowerSaveActivity.class);
		p.findViewById(R.id.checkSwithcButton).performClick();
		waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		p.findViewById(R.id.rl_power_save_time).performClick();
		PowerSaveTimeActivity t = open(p, PowerSaveTimeActivity.class);
		// Before any choice is made, the time screen offers 22:00 as the start.
		assertEquals("22:00", text(t, R.id.btn_start_time));
		t.findViewById(R.id.btn_start_time).performClick();
		// Sets the hour picker to 21 and the minute picker to 30.
		choose(21, 30);
		t.findViewById(R.id.btn_end_time).performClick();
		choose(6, 45);
		t.findViewById(R.id.btn_actionbar_r3).performClick();
		back(p, t);
		assertEquals("06:45", text(p, R.id.tv_end_time));
		p.finish();
		// saveData holds exactly the one power-save window saved above.
		assertEquals(1, returnTo(lc).saveData.size());
		assertEquals("开启", text(l, R.id.tv_power_save));
		l.findViewById(R.id.rl_power_save).performClick();
		PowerSaveActivity again = open(l, PowerSaveActivity.class);
		assertEquals("21:30", text(again, R.id.tv_start_time));
		ToggleButton on = again.findViewById(R.id.checkSwithcButton);
		assertTrue(on.isChecked());
		// Switching off again is a separate request, whose reply is awaited before the locate
		// screen is reloaded.
		on.performClick();
		events.await(AdvanceMakeAdvanceRateEvent.class);
		returnTo(lc);
		assertEquals("关闭", text(l, R.id.tv_power_save));
	}

	@Test
	public void addsAndEditsASportRule() {
		LocateFrequencyActivity l = locating(device("103")).get();
		l.findViewById(R.id.rl_sport).performClick();
		SportActivity s = open(l, SportActivity.class);
		// With no rules yet, the empty-state label is the only thing shown.
		assertEquals(View.VISIBLE, s.findViewById(R.id.tv_no_records).getVisibility());
		s.findViewById(R.id.btn_actionbar_r2).performClick();
		SportSetActivity e = open(s, SportSetActivity.class);
		((EditText) e.findViewById(R.id.et_sport)).setText("上学路上");
		e.findViewById(R.id.rl_start_time).performClick();
		choose(7, 0);
		e.findViewById(R.id.rl_locate_frequency).performClick();
		// Option index 0 is shown on the row as "2分钟".
		choose(0);
		e.findViewById(R.id.btn_actionbar_r3).performClick();
		back(s, e);
		ViewGroup row = rule(s, 1);
		assertEquals("上学路上", text(row, R.id.tv_sport_type));
		assertEquals("07:00", text(row, R.id.tv_start_time));
		assertEquals("2分钟", text(row, R.id.tv_rate));
		ListView list = s.findViewById(R.id.lv_sport_info);
		// Clicking the row opens the editor already filled with that rule's values.
		list.performItemClick(row, 0, 0);
		SportSetActivity edit = open(s, SportSetActivity.class);
		EditText what = edit.findViewById(R.id.et_sport);
		assertEquals("上学路上", what.getText().toString());
		what.setText("放学路上");
		edit.findViewById(R.id.btn_actionbar_r3).performClick();
		back(s, edit);
		// Polls with a fresh rule(s, 1) each time because the rows may be rebound after the reply,
		// which would leave an old row view stale.
		waitFor(() -> "放学路上".equals(text(rule(s, 1), R.id.tv_sport_type)));
	}

	@Test
	public void togglesAndDeletesASportRule() {
		DeviceSettingActivity a = device("104");
		// Creates a rule before the locate screen opens, so its first load already reports the
		// sport mode as "开启".
		BusinessManager.getInst().sendAdvanceInsertAndUpdate("800104", "", "09:00:00", "10:00:00", "公园", "300000",
				STContext.getInst().getUser().getUserId(), "0", "1");
		events.await(AdvanceUpdateEvent.class);
		ActivityController<LocateFrequencyActivity> lc = locating(a);
		assertEquals("开启", text(lc.get(), R.id.tv_sport));
		lc.get().findViewById(R.id.rl_sport).performClick();
		SportActivity s = open(lc.get(), SportActivity.class);
		ToggleButton onOff = rule(s, 1).findViewById(R.id.checkSprotSwithcButton);
		onOff.performClick();
		events.await(AdvanceMakeAdvanceRateEvent.class);
		((ListView) s.findViewById(R.id.lv_sport_info)).invalidateViews();
		assertFalse(((ToggleButton) rule(s, 1).findViewById(R.id.checkSprotSwithcButton)).isChecked());
		returnTo(lc);
		assertEquals("关闭", text(lc.get(), R.id.tv_sport));
		((ViewGroup) rule(s, 1).getChildAt(1)).getChildAt(0).performClick();
		events.await(AdvanceDelRateEvent.class);
		rule(s, 0);
		assertTrue(returnTo(lc).data.isEmpty());
	}

	/** D-1, D-2, D-3: a sub-screen's reply reaches the screen underneath, which must neither crash nor change. */
	@Test
	public void repliesOfSubScreensLeaveTheScreensUnderneathWhole() {
		// The settings screen stays underneath the locate screen after this volume change, and
		// afterwards it receives the sub-screens' replies.
		DeviceSettingActivity a = device("105");
		a.findViewById(R.id.ll_volume).performClick();
		wheelTo(2);
		waitFor(() -> "02".equals(text(a, R.id.tv_volume)));
		ActivityController<LocateFrequencyActivity> lc = locating(a);
		LocateFrequencyActivity l = lc.get();
		l.findViewById(R.id.rl_locate_frequency).performClick();
		choose(3);
		waitFor(() -> "1小时".equals(text(l, R.id.tv_locate_frequency)));
		// The locate screen's change reaches the settings row only through a result handed back,
		// and none is handed here, so the row keeps "5分钟".
		assertEquals("5分钟", text(a, R.id.tv_current_frequency));
		l.findViewById(R.id.rl_power_save).performClick();
		PowerSaveActivity p = open(l, PowerSaveActivity.class);
		p.findViewById(R.id.rl_power_save_time).performClick();
		PowerSaveTimeActivity t = open(p, PowerSaveTimeActivity.class);
		// Saves the window with the offered default times.
		t.findViewById(R.id.btn_actionbar_r3).performClick();
		back(p, t);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		ToggleButton on = p.findViewById(R.id.checkSwithcButton); // the time screen made the record, switched on
		assertTrue(on.isChecked());
		// Cleared so the await below takes the reply to this switch click.
		events.seen.clear();
		on.performClick();
		events.await(AdvanceMakeAdvanceRateEvent.class);
		p.finish();
		// The window record still exists but is switched off, while the frequency chosen earlier
		// remains.
		assertEquals(1, returnTo(lc).saveData.size());
		assertEquals("关闭", text(l, R.id.tv_power_save));
		assertEquals("1小时", text(l, R.id.tv_locate_frequency));
	}

	/** The rule was deleted elsewhere meanwhile: the server refuses its switch, and the row shows the stored state again. */
	@Test
	public void aRefusedRuleSwitchShowsTheStoredState() {
		DeviceSettingActivity a = device("106");
		String me = STContext.getInst().getUser().getUserId();
		BusinessManager.getInst().sendAdvanceInsertAndUpdate("800106", "", "09:00:00", "10:00:00", "公园", "300000", me, "0", "1");
		// The id of the new rule, needed to delete it below.
		String id = events.await(AdvanceUpdateEvent.class).advancedId;
		ActivityController<LocateFrequencyActivity> lc = locating(a);
		// Deleted after the locate screen has loaded, so the sport list opened next still shows
		// the rule as one row.
		BusinessManager.getInst().sendAdvanceDelRate(id, me);
		events.await(AdvanceDelRateEvent.class);
		lc.get().findViewById(R.id.rl_sport).performClick();
		SportActivity s = open(lc.get(), SportActivity.class);
		rule(s, 1).findViewById(R.id.checkSprotSwithcButton).performClick();
		// The server refuses the switch for the deleted rule, and the screen reports "设置失败".
		waitFor(() -> "设置失败".equals(ShadowToast.getTextOfLatestToast()));
		((ListView) s.findViewById(R.id.lv_sport_info)).invalidateViews();
		// After the rows are rebound, the switch is back to on, the state the server still had.
		assertTrue(((ToggleButton) rule(s, 1).findViewById(R.id.checkSprotSwithcButton)).isChecked());
	}
}
