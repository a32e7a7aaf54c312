package com.dralatro.parenjoy.mqtt;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.dralatro.parenjoy.AppTest;
import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.activity.LoginActivity;
import com.dralatro.parenjoy.activity.MessActivity;
import com.dralatro.parenjoy.activity.PersonMessageActivity;
import com.dralatro.parenjoy.activity.TixingAcitvity;
import com.dralatro.parenjoy.bean.MessageMainBean;
import com.dralatro.parenjoy.bean.MessageUserBean;
import com.dralatro.parenjoy.bean.VoiceBean;
import com.dralatro.parenjoy.bean.event.BindDeviceEvent;
import com.dralatro.parenjoy.bean.event.ChatS10Event;
import com.dralatro.parenjoy.bean.event.GpsListEvent;
import com.dralatro.parenjoy.bean.event.M01Event;
import com.dralatro.parenjoy.bean.event.MessageBoxEvent;
import com.dralatro.parenjoy.bean.event.NoticeEvent;
import com.dralatro.parenjoy.bean.event.S11Event;
import com.dralatro.parenjoy.bean.event.VoiceChatEvent;
import com.dralatro.parenjoy.bean.proctocol.device_bindUserDeviceBean;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.service.MQTTService;
import com.dralatro.parenjoy.service.MessageService;
import com.dralatro.parenjoy.utils.AppContext;
import com.dralatro.parenjoy.utils.MyDatabase;
import com.dralatro.parenjoy.utils.STContext;
import com.umeng.message.UmengRegistrar;

import org.apache.commons.lang.StringUtils;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12: the push session (MQTTService on the user's phone topic) and what each pushed code does; what the app publishes. */
public class PushTest extends AppTest {
	private static final String PW = "secret1";
	private final AppContext app = AppContext.getInst();
	private final List<String> subscribed = new CopyOnWriteArrayList<>(); // topics the broker saw subscribed
	private final List<String> pulled = new CopyOnWriteArrayList<>(); // what the app sent on Server_pull
	private final List<String> wills = new CopyOnWriteArrayList<>();
	private final List<String> connects = new CopyOnWriteArrayList<>(); // client ids the broker saw connect
	private volatile int keepAlive; // the push session's keep-alive as the broker saw it (seconds)
	private final List<ServiceController<?>> services = new ArrayList<>();
	private final AbstractInterceptHandler spy = new AbstractInterceptHandler() {
		public String getID() {
			return "PushTest";
		}

		public void onConnect(InterceptConnectMessage m) {
			connects.add(m.getClientID());
			keepAlive = MQTTService.clientId.equals(m.getClientID()) ? m.getKeepAlive() : keepAlive;
		}

		public void onSubscribe(InterceptSubscribeMessage m) {
			subscribed.add(m.getTopicFilter());
		}

		public void onSessionLoopError(Throwable error) {
		}
	};
	private MqttClient peer; // plays the server: pushes on the user's topic, reads Server_pull and Server_will

	@Before
	public void listen() throws Exception {
		broker.addInterceptHandler(spy);
		peer = mqttPeer(MqttSender.TOPIC, (IMqttMessageListener) (t, m) -> pulled.add(new String(m.getPayload())),
				MQTTService.TOPIC_WILL, (IMqttMessageListener) (t, m) -> wills.add(new String(m.getPayload())));
	}

	@After
	public void stop() throws Exception {
		gate = (id, user, password) -> true;
		for (ServiceController<?> c : services) {
			c.destroy();
		}
		peer.disconnect();
		peer.close();
		broker.removeInterceptHandler(spy);
	}

	/**
	 * The logged-in user's MQTTService started as the system does (create, the start command, then the start that
	 * the sticky connectivity broadcast makes the receiver ask for), once the broker holds its subscription on the phone.
	 */
	private ServiceController<MQTTService> session(String phone) {
		int before = Collections.frequency(subscribed, phone);
		ServiceController<MQTTService> c = Robolectric.buildService(MQTTService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		c.startCommand(0, 2);
		services.add(c);
		waitFor(() -> Collections.frequency(subscribed, phone) > before);
		return c;
	}

	private void push(String phone, String head, byte... tail) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(head.getBytes());
		out.write(tail);
		peer.publish(phone, out.toByteArray(), 1, false);
	}

	private static String pad(String s) {
		return StringUtils.leftPad(s, 20, "0");
	}

	private String nextStartedService() {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedService()) != null);
		return next[0].getComponent().getClassName();
	}

	@Test
	public void loginStartsThePushSessionAndLogoutEndsIt() throws Exception {
		registered("13800120001", PW);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText("13800120001");
		((EditText) login.findViewById(R.id.et_password)).setText(PW);
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(MQTTService.class.getName(), nextStartedService());
		ServiceController<MQTTService> mqtt = session("13800120001");
		waitFor(() -> keepAlive != 0);
		assertEquals(60, keepAlive);
		// the network is up (sticky broadcast): the receiver asks the service to reconnect if it has to
		assertEquals(MQTTService.class.getName(), nextStartedService());
		assertEquals(MessageService.class.getName(), nextStartedService());

		Robolectric.buildService(MessageService.class).create().destroy(); // killed while logged in: both come back
		assertEquals(MQTTService.class.getName(), nextStartedService());
		assertEquals(MessageService.class.getName(), nextStartedService());

		Robolectric.buildActivity(MessActivity.class).setup().get().findViewById(R.id.btn_quit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertEquals(MQTTService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		services.remove(mqtt);
		mqtt.destroy();
		waitFor(() -> true);
		assertNull(shadowOf(app).getNextStartedService()); // logged out: not restarted

		loggedIn("13800120002", PW); // the next user in the same process gets a session on his own phone
		session("13800120002");
	}

	@Test
	public void lostConnectionReconnectsAndLogsInAgainOnceTheNetworkIsUp() throws Exception {
		String me = "13800120003";
		loggedIn(me, PW);
		ServiceController<MQTTService> mqtt = session(me);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo up = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		broker.disconnectClient(MQTTService.clientId);
		waitFor(() -> wills.contains(me) && Collections.frequency(subscribed, me) == 2);
		waitFor(() -> ShadowToast.shownToastCount() == 2); // $L01 held back: no network
		assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		gate = (id, user, password) -> !MQTTService.clientId.equals(id); // the broker can't be reached
		broker.disconnectClient(MQTTService.clientId);
		waitFor(() -> ShadowLog.getLogsForTag("mqtt").stream().anyMatch(l -> l.msg.equals("long:Deeed")));

		CountDownLatch open = new CountDownLatch(1); // the network comes back: the first connect takes a while
		List<String> held = new CopyOnWriteArrayList<>();
		gate = (id, user, password) -> !MQTTService.clientId.equals(id) || held.add(id) && await(open);
		connects.clear();
		shadowOf(cm).setActiveNetworkInfo(up);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		waitFor(() -> true);
		mqtt.startCommand(0, 3); // the starts that the receiver asked for, the second while the connect is under way
		waitFor(() -> held.size() == 1);
		mqtt.startCommand(0, 4);
		open.countDown();
		waitFor(() -> Collections.frequency(subscribed, me) == 3 && !pulled.isEmpty());
		Events events = new Events();
		for (int i = 0; i < 10; i++) {
			push(me, "$S10" + pad(me));
			Thread.sleep(100);
		}
		waitFor(() -> new ArrayList<>(events.seen).stream().filter(ChatS10Event.class::isInstance).count() == 10);
		assertEquals(1, Collections.frequency(connects, MQTTService.clientId)); // one session, no push lost
		String token = UmengRegistrar.getRegistrationId(app);
		assertEquals(Collections.singletonList("$L01" + pad(me) + "1" + token.length() + token
				+ StringUtils.leftPad(app.getVersionName(), 10, "0")), pulled);
	}

	private static boolean await(CountDownLatch latch) {
		try {
			return latch.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			return false;
		}
	}

	@Test
	public void noticesRingOrShowAndTheReminderPopsUp() throws Exception {
		String me = "13800120004", from = "13800120014";
		loggedIn(me, PW);
		session(me);
		Events events = new Events();
		for (String code : new String[] {"P02", "S12"}) {
			events.seen.clear();
			push(me, "$" + code + pad(from) + "孩子已到校");
			NoticeEvent n = events.await(NoticeEvent.class);
			assertEquals(code + " " + from + " 孩子已到校", n.proctocol + " " + n.userId + " " + n.title);
		}
		events.seen.clear();
		STContext.getInst().notRemain = false; // an accompany screen is open: no notices
		push(me, "$P02" + pad(from) + "静音");
		push(me, "$S11" + pad(from) + "该吃药了");
		assertEquals(from + " 该吃药了", events.await(S11Event.class).userPhone + " " + events.first(S11Event.class).str);
		assertNull(events.first(NoticeEvent.class));
		Intent popUp = shadowOf(app).getNextStartedActivity();
		assertEquals(TixingAcitvity.class.getName(), popUp.getComponent().getClassName());
		assertEquals("该吃药了", popUp.getStringExtra("str"));

		DataSource ring = DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI);
		ShadowMediaPlayer.addMediaInfo(ring, new ShadowMediaPlayer.MediaInfo(100, 0));
		List<MediaPlayer> players = new CopyOnWriteArrayList<>();
		ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(p));
		push(me, "$P01" + pad(from));
		waitFor(() -> players.size() == 1 && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150)); // the ring ends, and rings once more
		assertEquals(2, players.size());
		assertEquals(ring, shadowOf(players.get(1)).getDataSource());
	}

	@Test
	public void voiceCodesKeepTheVoiceAndCountIt() throws Exception {
		String me = "13800120005", from = "13800120015";
		loggedIn(me, PW);
		session(me);
		Events events = new Events();
		byte[] amr = "#!AMR\n\u0001\u0002".getBytes();
		push(me, "$C07" + pad(from) + pad(me), amr);
		VoiceChatEvent voice = events.await(VoiceChatEvent.class);
		assertEquals(from, voice.userPhone);
		assertArrayEquals(amr, Files.readAllBytes(new File(voice.file).toPath()));
		assertEquals(from, events.first(MessageBoxEvent.class).userId);
		events.seen.clear();
		push(me, "$C18" + pad(from) + pad(me) + "0000000042", amr);
		assertArrayEquals(amr, Files.readAllBytes(new File(events.await(VoiceChatEvent.class).file).toPath()));
		List<VoiceBean> kept = MyDatabase.getInst().getMessageList(from);
		assertEquals(2, kept.size());
		assertEquals(VoiceBean.FromToType.CHAT_TO.toString(), kept.get(1).fromToType);
		assertEquals("0000000042", kept.get(1).voiceId);
		assertEquals(2, MyDatabase.getInst().getMessageBox(from));
		push(me, "$S10" + pad(from));
		assertEquals(from, events.await(ChatS10Event.class).userPhone);
	}

	@Test
	public void friendRequestAndMissingPersonAreKeptForTheMessageList() throws Exception {
		String me = "13800120006";
		String myId = loggedIn(me, PW);
		session(me);
		Events events = new Events();
		String s14 = "$S14" + new JSONObject().fluentPut("userId", "9006").fluentPut("userPhone", "13800120016")
				.fluentPut("toUserId", myId).fluentPut("toUserPhone", me).fluentPut("userIcon", "").fluentPut("userName", "小明");
		push(me, s14);
		assertEquals("1", events.await(M01Event.class).missingId);
		NoticeEvent n = events.first(NoticeEvent.class);
		assertEquals("S14 9006 小明添加您为好友！！", n.proctocol + " " + n.userId + " " + n.title);
		events.seen.clear();
		push(me, s14); // the same request again: counted, not listed twice
		events.await(MessageBoxEvent.class);
		events.seen.clear();
		JSONObject m01 = new JSONObject().fluentPut("missingId", "110101200001010012").fluentPut("missingName", "小红")
				.fluentPut("missingSex", "2").fluentPut("missingBirth", "2000-01-01").fluentPut("missingDate", "2024-05-01")
				.fluentPut("missingPlace", "人民公园").fluentPut("personFeature", "红衣").fluentPut("personIcon", "http://x/p.png");
		push(me, "$M01" + m01);
		events.await(MessageBoxEvent.class);
		assertEquals("110101200001010012", events.first(M01Event.class).missingId);
		Intent show = shadowOf(app).getNextStartedActivity();
		assertEquals(PersonMessageActivity.class.getName(), show.getComponent().getClassName());
		for (String key : m01.keySet()) {
			assertEquals(key, m01.getString(key), show.getStringExtra(key));
		}
		assertEquals(3, MyDatabase.getInst().getMessageBox("xiaoxi"));
		List<MessageMainBean> kept = MyDatabase.getInst().getMessageMain(); // what the message list shows
		assertEquals(2, kept.size());
		MessageUserBean request = MyDatabase.getInst().getMessageUser(kept.get(0).messageId);
		assertEquals("13800120016 0", request.userPhone + " " + request.state);
		assertEquals("小红", MyDatabase.getInst().getPersonMessage(kept.get(1).messageId).missingName);
	}

	@Test
	public void bindingByAnotherFetchesTheNewContactWithItsPosition() throws Exception {
		String me = "13800120007", friend = "13800120017";
		loggedIn(me, PW);
		device_bindUserDeviceBean bind = new device_bindUserDeviceBean();
		bind.deviceNo = me;
		String friendId = registered(friend, PW);
		bind.userId = friendId;
		server.addUserPosition(friend, 116.40, 39.90, System.currentTimeMillis() - 60000, 80);
		Events events = new Events();
		BusinessManager.getInst().sendDevice_bindUserDevice(bind); // the friend binds me on the server
		assertEquals(1, events.await(BindDeviceEvent.class).code);
		session(me);
		events.seen.clear();
		push(me, "$C11" + pad(friend) + pad(me) + "0");
		assertEquals(friendId, events.await(GpsListEvent.class).id); // the friend is listed with his position
		assertEquals(friend, MyDatabase.getInst().getDeviceList().get(0).phone);
		assertEquals(39.90, MyDatabase.getInst().getPositionGoogle("2", friendId).latitude, 1e-6);
	}
}
