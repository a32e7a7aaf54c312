/*
 * Tests PersonalCenterActivity and the screens it opens: points, news carousel, system messages,
 * news paging, health reports, cache clearing, feedback, about, manual and the service number.
 * Each test logs in its own phone number, puts data on the inherited server object, builds the
 * centre and clicks its rows. opens() checks which screen a row started and returns that intent,
 * which the test uses to build the next screen, so each flow is followed as a user would. Dialogs
 * are answered through confirm(), which idles the main looper so the chosen action runs before
 * anything is asserted.
 */
package com.dralatro.parenjoy.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dralatro.parenjoy.AppTest;
import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.News;
import com.dralatro.parenjoy.bean.VoiceBean;
import com.dralatro.parenjoy.bean.event.BindDeviceEvent;
import com.dralatro.parenjoy.bean.proctocol.device_bindUserDeviceBean;
import com.dralatro.parenjoy.mqtt.PushCallback;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.utils.AppContext;
import com.dralatro.parenjoy.utils.MyDatabase;
import com.dralatro.parenjoy.utils.STContext;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Personal centre (issue 11): PersonalCenterActivity and the screens it opens, against the stand-in server. */
public class PersonalCenterTest extends AppTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Logs in with the shared test password before building, since the centre reads the logged-in
	 * user as it starts.
	 */
	private static ActivityController<PersonalCenterActivity> centre(String phone) {
		loggedIn(phone, "secret1");
		return Robolectric.buildActivity(PersonalCenterActivity.class).setup();
	}

	/** Clicks the row and returns what it started, checked to be of this screen. */
	private static Intent opens(Activity a, int row, Class<?> type) {
		a.findViewById(row).performClick();
		// Takes the intent off the queue, so each call sees only what this click started.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * which is a DialogInterface button constant such as BUTTON_POSITIVE.
	 */
	private static void confirm(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void showsUserPointsAndNewsCarousel() {
		loggedIn("13800110101", "secret1");
		server.addPoints("13800110101", 12);
		server.addNews("第一条", "http://img/1.png", "http://news/1.html");
		server.addNews("第二条", "http://img/2.png", "http://news/2.html");
		ActivityController<PersonalCenterActivity> c = Robolectric.buildActivity(PersonalCenterActivity.class).setup();
		PersonalCenterActivity a = c.get();
		assertEquals("user0101", text(a, R.id.tv_username));
		// Waits because the 12 points arrive from the server after the screen has started.
		waitFor(() -> "积分:12".equals(text(a, R.id.tv_integral)));
		Object carousel = a.getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
		// The carousel keeps its pager and page views in private fields, read here by reflection.
		ViewPager pager = ReflectionHelpers.getField(carousel, "viewPager");
		waitFor(() -> pager.getAdapter() != null);
		assertTrue(pager.getAdapter().getCount() >= 4);
		List<View> pages = ReflectionHelpers.getField(carousel, "imageViews");
		// Clicking the page shown at start opens the second news item added, with its title and
		// link.
		pages.get(pager.getCurrentItem()).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("第二条 http://news/2.html", web.getStringExtra("title") + " " + web.getStringExtra("url"));

		MyDatabase.getInst().updateUser("USER_NAME", "新名字");
		// The name is written only to MyDatabase, so the text changes only because the screen
		// reads it again on the restart.
		c.pause().stop().restart().resume(); // restart() runs onRestart and onStart
		assertEquals("新名字", text(a, R.id.tv_username));
	}

	@Test
	public void systemMessagesFriendRequestAndMissingPerson() throws Exception {
		PersonalCenterActivity a = centre("13800110102").get();
		// Calls messageArrived directly on the user's topic, so the friend request and the
		// missing-person notice reach the app without a broker.
		PushCallback push = new PushCallback(AppContext.getInst(), null);
		push.messageArrived("13800110102", new MqttMessage(("$S14" + new JSONObject().fluentPut("userId", "9102")
				.fluentPut("userPhone", "13800110103").fluentPut("userName", "小明")).getBytes()));
		push.messageArrived("13800110102", new MqttMessage(("$M01" + new JSONObject().fluentPut("missingId", "M9")
				.fluentPut("missingName", "小丽").fluentPut("missingSex", "2").fluentPut("missingBirth", "2015-01-01")
				.fluentPut("missingDate", "2024-05-01").fluentPut("missingPlace", "公园").fluentPut("personFeature", "红衣")).getBytes()));
		TextView badge = ReflectionHelpers.getField(a, "badge");
		// Two unread system messages make the badge show "2".
		waitFor(() -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString()));

		Intent next = opens(a, R.id.rel_layout2, MessageSystemActivity.class);
		waitFor(() -> badge.getVisibility() == View.GONE);
		// Opening the messages hides the badge and sets the "xiaoxi" count in MyDatabase to 0.
		assertEquals(0, MyDatabase.getInst().getMessageBox("xiaoxi"));

		MessageSystemActivity m = Robolectric.buildActivity(MessageSystemActivity.class, next).setup().get();
		ListView list = m.findViewById(R.id.lv_message);
		assertEquals(2, list.getAdapter().getCount());
		View request = list.getAdapter().getView(0, null, list);
		assertEquals("小明添加您为好友！！", text(request, R.id.tv_content));
		List<String> got = Collections.synchronizedList(new ArrayList<>());
		// Subscribed before the click so the reply published on "Server_pull" is not missed.
		MqttClient pull = mqttPeer("Server_pull", (IMqttMessageListener) (topic, msg) -> got.add(new String(msg.getPayload())));
		request.findViewById(R.id.btn_agree).performClick();
		waitFor(() -> !got.isEmpty());
		pull.disconnect();
		// The first four characters are "$C12"; the rest is JSON naming the requester by id and
		// phone and giving the user's own phone.
		JSONObject c12 = JSONObject.parseObject(got.get(0).substring(4));
		assertEquals("$C12 9102 13800110103 13800110102", got.get(0).substring(0, 4) + " " + c12.getString("toUserId")
				+ " " + c12.getString("toUserPhone") + " " + c12.getString("userPhone"));
		assertEquals("已接受", ((Button) list.getAdapter().getView(0, null, list).findViewById(R.id.btn_agree)).getText());

		View person = list.getAdapter().getView(1, null, list);
		// missingSex "2" is shown as "女" beside the name and place.
		assertEquals("小丽 女 公园", text(person, R.id.tv_item_person_name) + " " + text(person, R.id.tv_item_person_sex)
				+ " " + text(person, R.id.tv_item_person_adress));
		shadowOf(list).performItemClick(1);
		Intent detail = shadowOf(m).getNextStartedActivity();
		assertEquals(PersonMessageActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("M9 红衣", detail.getStringExtra("missingId") + " " + detail.getStringExtra("personFeature"));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void newsPagesAndOpens() {
		for (int i = 1; i <= 12; i++) {
			server.addNews("动态" + i, "http://img/" + i + ".png", "http://news/d" + i + ".html");
		}
		PersonalCenterActivity a = centre("13800110104").get();
		NewDynamicActivity n = Robolectric.buildActivity(NewDynamicActivity.class, opens(a, R.id.rel_layout3,
				NewDynamicActivity.class)).setup().get();
		ListView list = n.findViewById(R.id.lv_news);
		// Items come newest first, and the first page holds at least ten.
		waitFor(() -> list.getAdapter().getCount() >= 10);
		assertEquals("动态12", ((News) list.getAdapter().getItem(0)).getTitle());
		// Selecting the tenth row loads the next page, which adds "动态2" and "动态1" at positions 10
		// and 11.
		list.setSelection(9);
		waitFor(() -> list.getAdapter().getCount() > 10);
		assertEquals("动态2 动态1", ((News) list.getAdapter().getItem(10)).getTitle() + " "
				+ ((News) list.getAdapter().getItem(11)).getTitle());
		shadowOf(list).performItemClick(11);
		Intent web = shadowOf(n).getNextStartedActivity();
		assertEquals("动态1 http://news/d1.html", web.getStringExtra("title") + " " + web.getStringExtra("url"));
	}

	@Test
	public void healthDevicesThenReports() {
		// The device must be bound before the health screen can list it; the report id is kept to
		// check the link.
		server.addDevice("8110105", "860000081101050", "13800119105", "2");
		String report = server.addHealthReport("8110105", System.currentTimeMillis());
		String me = loggedIn("13800110105", "secret1");
		Events events = new Events();
		device_bindUserDeviceBean bind = new device_bindUserDeviceBean();
		bind.deviceNo = "8110105";
		bind.userId = me;
		BusinessManager.getInst().sendDevice_bindUserDevice(bind);
		events.await(BindDeviceEvent.class);
		PersonalCenterActivity a = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		HealthInfoActivity h = Robolectric.buildActivity(HealthInfoActivity.class, opens(a, R.id.rela_health,
				HealthInfoActivity.class)).setup().get();
		ListView list = h.findViewById(R.id.lv_health);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("8110105", list.getAdapter().getItem(0));
		shadowOf(list).performItemClick(0);
		// Clicking the device swaps the list for its single report.
		waitFor(() -> list.getAdapter().getCount() == 1 && !"8110105".equals(list.getAdapter().getItem(0)));
		shadowOf(list).performItemClick(0);
		Intent web = shadowOf(h).getNextStartedActivity();
		assertTrue(web.getStringExtra("url").endsWith("healthReport.action?reportID=" + report));
		// The actionbar back button returns the list to the devices instead of leaving the screen.
		h.findViewById(R.id.btn_actionbar_l).performClick();
		assertEquals("8110105", list.getAdapter().getItem(0));
	}

	@Test
	public void clearCacheEmptiesTheMessageTables() {
		PersonalCenterActivity a = centre("13800110106").get();
		// Both tables are filled so the clear can be seen to empty each one.
		MyDatabase.getInst().saveMessageBox("xiaoxi", 3);
		VoiceBean voice = new VoiceBean();
		voice.toUserId = "9106";
		voice.voiceContent = "http://voice/1.amr";
		MyDatabase.getInst().saveMessage(voice);
		assertEquals(1, MyDatabase.getInst().getMessageList("9106").size());
		a.findViewById(R.id.rel_layout4).performClick();
		confirm(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "缓存清除完成".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, MyDatabase.getInst().getMessageBox("xiaoxi"));
		assertEquals(0, MyDatabase.getInst().getMessageList("9106").size());
	}

	@Test
	public void feedbackAboutAndManual() {
		PersonalCenterActivity a = centre("13800110107").get();
		a.findViewById(R.id.rel_layout5).performClick();
		assertEquals("意见反馈暂不可用", ShadowToast.getTextOfLatestToast());

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, opens(a, R.id.rel_layout6,
				AboutActivity.class)).setup().get();
		// About shows the app name and "版本：1.0" in two separate views.
		assertEquals("Parenjoy 版本：1.0", text(about, R.id.tv_app_name) + " " + text(about, R.id.tv_version));

		Intent manual = opens(a, R.id.rel_layout8, WebViewActivity.class);
		WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, manual).setup().get();
		assertEquals("使用手册", text(w, R.id.tv_actionbar_title));
		// The manual is loaded from SERVER_HOST on port 8080.
		assertEquals("http://" + AppContext.SERVER_HOST + ":8080/app/useBook/useBook.html",
				shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void callServiceDialsTheServerNumber() {
		PersonalCenterActivity a = centre("13800110108").get();
		// Fetches the service number into STContext before the row is clicked, since the row dials
		// whatever is stored there.
		BusinessManager.getInst().sendServiceTel();
		waitFor(() -> "4000000000".equals(STContext.getInst().telBean.tel));
		a.findViewById(R.id.rel_layout7).performClick();
		confirm(DialogInterface.BUTTON_POSITIVE);
		Intent call = shadowOf(a).getNextStartedActivity();
		// Without the CALL_PHONE permission the confirmed dialog only opens the dialer.
		assertEquals(Intent.ACTION_DIAL + " tel:4000000000", call.getAction() + " " + call.getData());
		shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		a.findViewById(R.id.rel_layout7).performClick();
		confirm(DialogInterface.BUTTON_POSITIVE);
		call = shadowOf(a).getNextStartedActivity();
		// Once the permission is granted, the same confirmed dialog places the call directly.
		assertEquals(Intent.ACTION_CALL + " tel:4000000000", call.getAction() + " " + call.getData());
	}
}
