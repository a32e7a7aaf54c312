/*
 * Robolectric tests that drive VoiceChatActivity and SendPicActivity against the MQTT broker and
 * the helpers inherited from AppTest: loggedIn, mqttPeer, waitFor, broker and Events. The voice
 * tests press the talk button with synthetic touch events and write a fake AMR payload to the
 * recorder's output path. They then check the published frame, the list rows and the messages
 * saved in MyDatabase; incoming frames reach the app through a created MQTTService and a peer
 * client. The picture tests feed ImageItems back through the picker and preview result path, post,
 * then read the travel back with BusinessManager.sendtravel and compare the uploaded bytes.
 */
package com.dralatro.parenjoy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatro.parenjoy.AppTest;
import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.VoiceBean;
import com.dralatro.parenjoy.bean.event.TravelEvent;
import com.dralatro.parenjoy.bean.event.VoiceChatEvent;
import com.dralatro.parenjoy.bean.proctocol.Travel;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.service.MQTTService;
import com.dralatro.parenjoy.utils.AppContext;
import com.dralatro.parenjoy.utils.AudioRecord;
import com.dralatro.parenjoy.utils.DateUtil;
import com.dralatro.parenjoy.utils.MyDatabase;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;

import org.apache.commons.lang.StringUtils;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: voice chat with a device or a contact, and posting pictures with a text to a place. */
public class VoicePictureTest extends AppTest {
	/**
	 * Password used for every login in these tests.
	 */
	private static final String PW = "secret1";
	private final AppContext app = AppContext.getInst();
	/**
	 * Collects every MediaPlayer created during a test, in creation order, so the playback test
	 * can find the first player at index 0.
	 */
	private final List<MediaPlayer> players = new CopyOnWriteArrayList<>();

	@Before
	public void playersPlay() {
		// Gives any data source a 100 ms duration and no preparation delay, so the shadow player
		// has media info for whatever clip path the activity sets.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(p));
	}

	/** The chat as the main screen's menu opens it for a device. */
	private static Intent device(String phone, String imei) {
		// Entry for a device chat: type "1" with an IMEI. The tests expect the remark to become
		// the action bar title.
		return new Intent().putExtra("userPhone", phone).putExtra("icon", "").putExtra("type", "1").putExtra("imei", imei)
				.putExtra("remark", "书包");
	}

	/** The chat as DeviceSettingActivity opens it for a contact. */
	private static Intent contact(String phone) {
		// Entry for a contact chat: type "2". The cast makes null pick the String overload of
		// putExtra, so the extra exists with a null value.
		return new Intent().putExtra("icon", "").putExtra("userPhone", phone).putExtra("type", "2").putExtra("imei", (String) null)
				.putExtra("name", "妈妈").putExtra("remark", "妈妈");
	}

	private static VoiceChatActivity chat(Intent i) {
		// setup() takes the activity through create, start, resume and visible, so the views can
		// be found and touched.
		return Robolectric.buildActivity(VoiceChatActivity.class, i).setup().get();
	}

	private static void touch(View v, int action) {
		// Both event times are zero, so a press only lasts as long as the real time the test
		// sleeps between down and up.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	private static String pad(String s) {
		// For example, the 11-digit "13800100001" gains nine leading zeros to fill the
		// 20-character field.
		return StringUtils.leftPad(s, 20, "0");
	}

	private static void toast(String text) {
		// Polls until the most recent toast shows exactly this text.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void holdToTalkSendsTheClipToTheDeviceOrTheContact() throws Exception {
		String me = "13800100001";
		loggedIn(me, PW);
		// Seeds one outgoing message to the device's phone, so only the device chat opens with a
		// row.
		VoiceBean old = new VoiceBean();
		old.fromToType = VoiceBean.FromToType.CHAT_TO.toString();
		old.voiceContent = "/old.amr";
		old.toUserId = "13800100011";
		old.time = DateUtil.getNowTime();
		MyDatabase.getInst().saveMessage(old);
		List<String> got = new CopyOnWriteArrayList<>();
		// Listens on "Server_pull" and decodes with ISO-8859-1, where each byte maps to one char,
		// so string offsets in the payload equal byte offsets.
		MqttClient pull = mqttPeer("Server_pull", (IMqttMessageListener) (t, m) -> got.add(new String(m.getPayload(), StandardCharsets.ISO_8859_1)));
		Intent[] entries = {device("13800100011", "860000000100001"), contact("13800100012")};
		String[] to = {"860000000100001", "13800100012"}, title = {"书包", "妈妈"};
		for (int i = 0; i < 2; i++) {
			VoiceChatActivity a = chat(entries[i]);
			String phone = entries[i].getStringExtra("userPhone");
			assertEquals(title[i], ((TextView) a.findViewById(R.id.tv_actionbar_title)).getText().toString());
			ListView list = a.findViewById(R.id.lv_voice_chat);
			// The device chat shows the seeded row and the contact chat shows none: 1 for i = 0, 0
			// for i = 1.
			assertEquals(1 - i, list.getAdapter().getCount());
			View talk = a.findViewById(R.id.iv_voice_input);
			// Releasing straight after pressing must give the too-short toast and restore the idle
			// mic background.
			touch(talk, MotionEvent.ACTION_DOWN);
			touch(talk, MotionEvent.ACTION_UP);
			toast("录音小于1秒");
			assertEquals(R.drawable.mic3x, shadowOf(talk.getBackground()).getCreatedFromResId());

			touch(talk, MotionEvent.ACTION_DOWN);
			assertEquals(R.drawable.mic3x_enter, shadowOf(talk.getBackground()).getCreatedFromResId());
			// Reads the private recorder of the AudioRecord singleton to learn the file the
			// activity records into.
			MediaRecorder recorder = ReflectionHelpers.getField(AudioRecord.getInst(), "recorder");
			String clip = "#!AMR\nclip" + i;
			// Writes a fake AMR clip into that file, so the sent clip has known, non-empty
			// content.
			Files.write(Paths.get(shadowOf(recorder).getOutputPath()), clip.getBytes());
			// Holds the button for a full second, so the press passes the one-second minimum.
			Thread.sleep(1000);
			touch(talk, MotionEvent.ACTION_UP);
			// After this send, n frames have been published in total. The list holds 2 rows for
			// the device (seed plus new) and 1 for the contact.
			int n = i + 1, rows = 2 - i;
			waitFor(() -> got.size() == n && list.getAdapter().getCount() == rows);
			// The extra pause would let a duplicate publish arrive before the count is checked
			// again.
			Thread.sleep(300);
			assertEquals(n, got.size());
			// The header is "$C18" (4 chars) plus two 20-char padded numbers, 44 chars in all:
			// sender first, then the IMEI for a device or the phone for a contact.
			assertEquals("$C18" + pad(me) + pad(to[i]), got.get(i).substring(0, 44));
			// Ten more characters sit between the header and the clip bytes, the same width as the
			// field the incoming-clip test puts there.
			assertEquals(54, got.get(i).indexOf(clip));
			List<VoiceBean> saved = MyDatabase.getInst().getMessageList(phone);
			VoiceBean mine = saved.get(saved.size() - 1);
			// Counts the device's seeded row plus the new clip; the contact chat has only the new
			// clip.
			assertEquals(2 - i, saved.size());
			assertEquals(VoiceBean.FromToType.CHAT_FROM.toString(), mine.fromToType);
			// The saved row points to the recorder's output file, not to a copy of it.
			assertEquals(shadowOf(recorder).getOutputPath(), mine.voiceContent);
			// the level polling ends by itself, and a clip the recorder wrote nothing to is neither listed nor saved
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			// The level-polling runnable must no longer be queued on the activity's handler.
			assertFalse(ReflectionHelpers.<Handler>getField(a, "handler").hasCallbacks(ReflectionHelpers.getField(a, "runnable")));
			touch(talk, MotionEvent.ACTION_DOWN);
			Thread.sleep(1000);
			touch(talk, MotionEvent.ACTION_UP);
			// Runs any posted main-thread work before counting rows, so a late insert would show
			// up.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(rows, list.getAdapter().getCount());
			assertEquals(2 - i, MyDatabase.getInst().getMessageList(phone).size());
		}
		pull.disconnect();
		pull.close();
	}

	@Test
	public void anIncomingClipIsListedUnreadAndPlaysWhenTapped() throws Exception {
		String me = "13800100002", from = "13800100012";
		loggedIn(me, PW);
		List<String> subscribed = new CopyOnWriteArrayList<>();
		// Records each topic filter the broker sees subscribed, so the test can wait for
		// MQTTService to subscribe to the user's phone number.
		AbstractInterceptHandler spy = new AbstractInterceptHandler() {
			public String getID() {
				return "VoicePictureTest";
			}

			public void onSubscribe(InterceptSubscribeMessage m) {
				subscribed.add(m.getTopicFilter());
			}

			// Required by the interface; errors in the broker session are ignored here.
			public void onSessionLoopError(Throwable error) {
			}
		};
		broker.addInterceptHandler(spy);
		ServiceController<MQTTService> service = Robolectric.buildService(MQTTService.class).create();
		MqttClient peer = mqttPeer();
		try {
			// Publishes are not retained, so a frame sent before this subscription exists would
			// never be delivered.
			waitFor(() -> subscribed.contains(me));
			VoiceChatActivity a = chat(contact(from));
			ListView list = a.findViewById(R.id.lv_voice_chat);
			Events events = new Events();
			byte[] amr = "#!AMR\nhello".getBytes();
			// A stranger sends first, then the contact. Only the contact's clip belongs to the
			// open chat, so the list ends with one row.
			for (String sender : new String[] {"13800100022", from}) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Frame layout: "$C18", padded sender, padded recipient, a 10-character field,
				// then the raw AMR bytes.
				out.write(("$C18" + pad(sender) + pad(me) + "0000000001").getBytes());
				out.write(amr);
				// The topic is the recipient's phone, at QoS 1 and not retained.
				peer.publish(me, out.toByteArray(), 1, false);
				// Waits for each sender's VoiceChatEvent before the next publish, so both frames
				// are handled in order.
				waitFor(() -> events.seen.stream().anyMatch(e -> e instanceof VoiceChatEvent && sender.equals(((VoiceChatEvent) e).userPhone)));
			}
			assertEquals(1, list.getAdapter().getCount());
			// Lets the ListView lay out, so getChildAt(0) returns a row view.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			View row = list.getChildAt(0);
			assertEquals(View.VISIBLE, row.findViewById(R.id.voice_isread).getVisibility());
			// Tapping the bubble must hide the unread mark, store isRead and start playback.
			row.findViewById(R.id.chat_content_layout).performClick();
			assertEquals(View.GONE, row.findViewById(R.id.voice_isread).getVisibility());
			assertTrue(MyDatabase.getInst().getMessageList(from).get(0).isRead);
			String file = MyDatabase.getInst().getMessageList(from).get(0).voiceContent;
			// The stored file holds exactly the bytes after the header.
			assertArrayEquals(amr, Files.readAllBytes(new File(file).toPath()));
			// Exactly one player is created, and it reaches STARTED on the saved file.
			waitFor(() -> players.size() == 1 && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
			assertEquals(DataSource.toDataSource(file), shadowOf(players.get(0)).getDataSource());

			// A "$S10" frame carrying the contact's padded phone must raise the failure toast.
			peer.publish(me, ("$S10" + pad(from)).getBytes(), 1, false);
			toast("对方设备未开机，消息发送失败");
		} finally {
			peer.disconnect();
			peer.close();
			// The service and interceptor are torn down in finally, so a failed assertion still
			// leaves the broker clean for later tests.
			service.destroy();
			broker.removeInterceptHandler(spy);
		}
	}

	@Test
	public void theProximitySensorSwitchesEarpieceAndSpeaker() {
		loggedIn("13800100003", PW);
		ActivityController<VoiceChatActivity> c = Robolectric.buildActivity(VoiceChatActivity.class, contact("13800100013"));
		SensorManager sm = (SensorManager) c.get().getSystemService(Context.SENSOR_SERVICE);
		// The sensor must be registered before setup(), because the listener check right after
		// setup() expects the activity to be registered on it.
		Sensor near = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(near).setMaximumRange(5);
		shadowOf(sm).addSensor(near);
		VoiceChatActivity a = c.setup().get();
		AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		assertTrue(shadowOf(sm).hasListener(a, near));
		// A reading of 0, below the 5 maximum, counts as near and switches to the earpiece
		// (MODE_IN_CALL).
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(near).setValues(new float[] {0}).build());
		assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
		// A reading equal to the maximum counts as far and returns the audio mode to MODE_NORMAL.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(near).setValues(new float[] {5}).build());
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(near).setValues(new float[] {0}).build());
		// Pausing while near must unregister the listener and still leave the mode at MODE_NORMAL;
		// resuming registers it again.
		c.pause();
		assertFalse(shadowOf(sm).hasListener(a, near));
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		c.resume();
		assertTrue(shadowOf(sm).hasListener(a, near));
	}

	/**
	 * Writes a small file with a per-name body into the app's files directory, so uploaded bytes
	 * can be matched to their source.
	 */
	private ImageItem picture(String name) throws Exception {
		ImageItem item = new ImageItem();
		item.path = new File(app.getFilesDir(), name).getPath();
		Files.write(Paths.get(item.path), ("JPEG " + name).getBytes());
		return item;
	}

	private static View tile(RecyclerView grid, int i) {
		// Lets the RecyclerView lay out before a child is taken; i is the position of the child on
		// screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return grid.getChildAt(i);
	}

	@Test
	public void postsThePickedPicturesWithATextToThePlace() throws Exception {
		loggedIn("13800100004", PW);
		ImageItem p1 = picture("p1.jpg"), p2 = picture("p2.jpg"), p3 = picture("p3.jpg");
		// One picture gives two tiles: the picture and the trailing add tile, which shows no
		// cancel button.
		Intent i = new Intent().putExtra("type", "1").putExtra("images", new ArrayList<>(Collections.singletonList(p1)))
				.putExtra("gpsId", "10000401").putExtra("deviceId", "100004").putExtra("travelId", "").putExtra("content", "");
		SendPicActivity a = Robolectric.buildActivity(SendPicActivity.class, i).setup().get();
		RecyclerView grid = a.findViewById(R.id.recylerView);
		assertEquals(2, grid.getAdapter().getItemCount());
		assertEquals(View.GONE, tile(grid, 1).findViewById(R.id.image_cancel).getVisibility());
		// Cancelling the only picture leaves just the add tile, so posting must be refused and the
		// screen stays open.
		tile(grid, 0).findViewById(R.id.image_cancel).performClick();
		assertEquals(1, grid.getAdapter().getItemCount());
		a.findViewById(R.id.btn_actionbar_r3).performClick();
		toast("请添加照片后上传");
		assertFalse(a.isFinishing());

		// The add tile opens the grid picker for a result, with a limit of nine pictures.
		tile(grid, 0).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ImageGridActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(9, ImagePicker.getInstance().getSelectLimit());
		shadowOf(a).receiveResult(pick.intent, ImagePicker.RESULT_CODE_ITEMS,
				new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, new ArrayList<>(Arrays.asList(p2, p1, p3))));
		// The three returned pictures plus the add tile make four tiles. Cancelling tile 1 drops
		// p1, leaving p2 and p3 in that order.
		assertEquals(4, grid.getAdapter().getItemCount());
		tile(grid, 1).findViewById(R.id.image_cancel).performClick();
		assertEquals(3, grid.getAdapter().getItemCount());

		((EditText) a.findViewById(R.id.et_picText)).setText("春游");
		a.findViewById(R.id.btn_actionbar_r3).performClick();
		waitFor(a::isFinishing);
		toast("上传成功");
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		// The result carries the place ids back to the caller.
		assertEquals("10000401 100004", result.getStringExtra("gpsId") + " " + result.getStringExtra("deviceId"));

		Events events = new Events();
		BusinessManager.getInst().sendtravel("10000401", "100004");
		// sendtravel fetches the saved travel, which arrives as a TravelEvent.
		Travel t = events.await(TravelEvent.class).travel;
		assertEquals(result.getStringExtra("travelId"), t.travelId);
		assertEquals("春游", t.content);
		assertEquals(2, t.imageList.length);
		for (int k = 0; k < 2; k++) {
			// Each uploaded URL must serve the bytes of p2, then p3.
			try (InputStream in = new URL(t.imageList[k]).openStream()) {
				assertArrayEquals(Files.readAllBytes(Paths.get(new ImageItem[] {p2, p3}[k].path)), in.readAllBytes());
			}
		}
	}

	@Test
	public void aPostWithoutImagesExtraOrWithOnlyUploadedPicturesIsCreated() throws Exception {
		loggedIn("13800100006", PW);
		// Type "2" with no images or content extra, so the grid starts with only the add tile.
		Intent i = new Intent().putExtra("type", "2").putExtra("gpsId", "10000601").putExtra("deviceId", "").putExtra("travelId", "");
		SendPicActivity a = Robolectric.buildActivity(SendPicActivity.class, i).setup().get();
		RecyclerView grid = a.findViewById(R.id.recylerView);
		assertEquals(1, grid.getAdapter().getItemCount());
		tile(grid, 0).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, ImagePicker.RESULT_CODE_ITEMS,
				new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, new ArrayList<>(Collections.singletonList(picture("p6.jpg")))));
		a.findViewById(R.id.btn_actionbar_r3).performClick();
		waitFor(a::isFinishing);
		assertEquals("10000601", shadowOf(a).getResultIntent().getStringExtra("gpsId"));

		Events events = new Events();
		BusinessManager.getInst().sendtravel("10000601", "");
		ImageItem web = new ImageItem();
		// Reuses the uploaded URL as a picture path, to post a travel whose pictures are all
		// already on the server.
		web.path = events.await(TravelEvent.class).travel.imageList[0];
		// Clears the earlier success toast, so the next wait only matches a toast raised by b.
		ShadowToast.reset();
		SendPicActivity b = Robolectric.buildActivity(SendPicActivity.class, new Intent(i).putExtra("type", "1").putExtra("content", "")
				.putExtra("images", new ArrayList<>(Collections.singletonList(web)))).setup().get();
		b.findViewById(R.id.btn_actionbar_r3).performClick();
		assertFalse(b.isFinishing()); // stays open until the server answers
		toast("上传成功");
		assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
	}

	@Test
	public void aTappedPictureIsPreviewedAndCanBeDeleted() throws Exception {
		loggedIn("13800100005", PW);
		ImageItem p1 = picture("p1.jpg"), p2 = picture("p2.jpg");
		Intent i = new Intent().putExtra("type", "1").putExtra("images", new ArrayList<>(Arrays.asList(p1, p2)))
				.putExtra("gpsId", "10000501").putExtra("deviceId", "100005").putExtra("travelId", "").putExtra("content", "");
		SendPicActivity a = Robolectric.buildActivity(SendPicActivity.class, i).setup().get();
		RecyclerView grid = a.findViewById(R.id.recylerView);
		// Tile 1 is p2, so the preview must open on page 1.
		tile(grid, 1).performClick();
		IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ImagePreviewDelActivity.class.getName(), open.intent.getComponent().getClassName());
		ImagePreviewDelActivity preview = Robolectric.buildActivity(ImagePreviewDelActivity.class, open.intent).setup().get();
		// The first child of the content view holds the delete button at index 0 and the pager at
		// index 1.
		ViewGroup shown = (ViewGroup) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, ((ViewPager) shown.getChildAt(1)).getCurrentItem());
		shown.getChildAt(0).performClick(); // 删除
		preview.onBackPressed();
		// Feeds the preview's back result to the poster, which must then show p1 and the add tile.
		shadowOf(a).receiveResult(open.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		assertEquals(2, grid.getAdapter().getItemCount());
		assertEquals(View.GONE, tile(grid, 1).findViewById(R.id.image_cancel).getVisibility());

		a.findViewById(R.id.btn_actionbar_r3).performClick();
		waitFor(a::isFinishing);
		Events events = new Events();
		BusinessManager.getInst().sendtravel("10000501", "100005");
		String[] uploaded = events.await(TravelEvent.class).travel.imageList;
		// Only p1 remains to be uploaded after the delete.
		assertEquals(1, uploaded.length);
		try (InputStream in = new URL(uploaded[0]).openStream()) {
			assertArrayEquals(Files.readAllBytes(Paths.get(p1.path)), in.readAllBytes());
		}
	}

	@Test
	public void deletingEveryPictureWithNoPauseReturnsTheEmptyList() throws Exception {
		loggedIn("13800100007", PW);
		Intent i = new Intent().putExtra("type", "1").putExtra("images", new ArrayList<>(Arrays.asList(picture("p1.jpg"), picture("p2.jpg"))))
				.putExtra("gpsId", "10000701").putExtra("deviceId", "100007").putExtra("travelId", "").putExtra("content", "");
		SendPicActivity a = Robolectric.buildActivity(SendPicActivity.class, i).setup().get();
		RecyclerView grid = a.findViewById(R.id.recylerView);
		tile(grid, 0).performClick();
		IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
		ImagePreviewDelActivity preview = Robolectric.buildActivity(ImagePreviewDelActivity.class, open.intent).setup().get();
		View delete = ((ViewGroup) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		delete.performClick();
		// The second click deletes the last picture. The preview closes with RESULT_CODE_BACK and
		// passes back the empty list.
		delete.performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the closing screen's next layout pass
		assertTrue(preview.isFinishing());
		assertEquals(ImagePicker.RESULT_CODE_BACK, shadowOf(preview).getResultCode());
		shadowOf(a).receiveResult(open.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		assertEquals(1, grid.getAdapter().getItemCount()); // the add tile alone
		a.findViewById(R.id.btn_actionbar_r3).performClick();
		// With no pictures left, posting gives the add-a-picture toast.
		toast("请添加照片后上传");
	}
}
