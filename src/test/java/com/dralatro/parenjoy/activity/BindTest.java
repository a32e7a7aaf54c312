/*
 * Robolectric tests for device binding: scanning a QR code in CaptureActivity, binding by typed
 * number or picked contact in BindCareKeyActivity, unbinding from DeviceSettingActivity, and the
 * reaction to C11 messages pushed over MQTT. Results are read from the phone numbers in
 * MyDatabase's device list, from payloads collected on the Server_pull topic, from toasts and
 * started intents, and from the markers on the Google map. Contacts serves a one-entry phone book,
 * qrFrame renders a QR code into a camera preview buffer, and c11 builds the bind message so tests
 * can compare or push it.
 */
package com.dralatro.parenjoy.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;

import com.dralatro.parenjoy.AppTest;
import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.UserDeviceBean;
import com.dralatro.parenjoy.bean.event.BindDeviceEvent;
import com.dralatro.parenjoy.bean.event.DeleteDeviceEvent;
import com.dralatro.parenjoy.bean.event.DeviceInfoEvent;
import com.dralatro.parenjoy.bean.proctocol.device_bindUserDeviceBean;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.service.MQTTService;
import com.dralatro.parenjoy.utils.MyDatabase;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.apache.commons.lang.StringUtils;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: scan, bind by number or contact, unbind in the device settings, C11 from someone else. */
public class BindTest extends AppTest {

	/** The phone book: one contact, id 7, with one number. */
	public static class Contacts extends ContentProvider {
		/**
		 * A first path segment of contacts means a lookup by the id in the last segment, answered
		 * in the _ID column; any other query looks up the phone number for the contact id in
		 * args[0]. Only id 7 yields a row, so id 8 gets an empty cursor.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			boolean contact = uri.getPathSegments().get(0).equals("contacts");
			MatrixCursor c = new MatrixCursor(new String[] {contact ? ContactsContract.Contacts._ID
					: ContactsContract.CommonDataKinds.Phone.NUMBER});
			if (contact ? uri.getLastPathSegment().equals("7") : args[0].equals("7")) {
				c.addRow(new Object[] {contact ? "7" : "13800060031"});
			}
			return c;
		}

		/**
		 * The remaining provider methods do nothing; the tests only query.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static void toast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Types the number into ll_key2 and clicks ll_bind without asserting a handler, leaving the
	 * outcome to the caller's toast or wait.
	 */
	private static void bind(BindCareKeyActivity key, String no) {
		((EditText) key.findViewById(R.id.ll_key2)).setText(no);
		key.findViewById(R.id.ll_bind).performClick();
	}

	/**
	 * Phone numbers of every row in the local device list, in stored order.
	 */
	private static List<String> phones() {
		List<String> out = new ArrayList<>();
		for (UserDeviceBean b : MyDatabase.getInst().getDeviceList()) {
			out.add(b.phone);
		}
		return out;
	}

	/** Collects what the app publishes on Server_pull. */
	private static MqttClient serverPull(List<String> got) throws Exception {
		MqttClient c = mqttPeer("Server_pull", (IMqttMessageListener) (topic, m) -> got.add(new String(m.getPayload())));
		return c;
	}

	private static String c11(String from, String to, String kind) {
		// Both numbers are left-padded with zeros to 20 characters, then kind is appended; e.g.
		// 13800060051 has 11 digits and gets 9 leading zeros. Per the tests, kind 0 adds the
		// sender to the list and 1 removes it.
		return "$C11" + StringUtils.leftPad(from, 20, "0") + StringUtils.leftPad(to, 20, "0") + kind;
	}

	/** A preview frame (NV21) showing the text as a QR code on white. */
	private static byte[] qrFrame(String text, int w, int h) throws Exception {
		// The code is a square with side min(w, h), drawn in the top-left corner.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, Math.min(w, h), Math.min(w, h));
		// NV21 holds w*h luminance bytes followed by w*h/2 interleaved chroma bytes, e.g. 640x480
		// gives 460800; only the luminance plane is painted white here.
		byte[] frame = new byte[w * h * 3 / 2];
		Arrays.fill(frame, 0, w * h, (byte) 255);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				// Row-major luminance index: dark modules become 0, light ones 255.
				frame[y * w + x] = m.get(x, y) ? 0 : (byte) 255;
			}
		}
		return frame;
	}

	@Test
	public void scanGivesTheNumberToBind() throws Exception {
		BindCareScanActivity scan = open(BindCareScanActivity.class, null);
		scan.findViewById(R.id.ll_scan).performClick();
		CaptureActivity capture = open(CaptureActivity.class, shadowOf(scan).getNextStartedActivity());
		// The activity's camera is read through its camera field by reflection to drive preview
		// callbacks.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A frame with no code in it must not start any activity.
		shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
		assertNull(shadowOf(capture).getNextStartedActivity());
		// The frame with the QR code starts BindCareKeyActivity with the decoded text in result
		// and finishes the capture screen.
		shadowOf(camera).invokePreviewCallback(qrFrame("13800060009", size.width, size.height));
		Intent next = shadowOf(capture).getNextStartedActivity();
		assertEquals(BindCareKeyActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13800060009", next.getStringExtra("result"));
		assertTrue(capture.isFinishing());
		BindCareKeyActivity key = open(BindCareKeyActivity.class, next);
		assertEquals("13800060009", ((EditText) key.findViewById(R.id.ll_key2)).getText().toString());
	}

	@Test
	public void bindByNumberPublishesC11AndRefreshesTheList() throws Exception {
		String me = "13800060010";
		loggedIn(me, "secret1");
		registered("13800060011", "secret1");
		List<String> got = Collections.synchronizedList(new ArrayList<>());
		MqttClient pull = serverPull(got);
		BindCareScanActivity scan = open(BindCareScanActivity.class, null);
		// Manual add from the scan screen opens the key screen without a result extra.
		scan.findViewById(R.id.tv_manually_add).performClick();
		BindCareKeyActivity key = open(BindCareKeyActivity.class, shadowOf(scan).getNextStartedActivity());
		bind(key, "13800060011");
		// Waits until both screens finish, the list holds the new phone and the peer received a
		// message.
		waitFor(() -> key.isFinishing() && scan.isFinishing() && phones().contains("13800060011") && !got.isEmpty());
		assertEquals(c11(me, "13800060011", "0"), got.get(0));
		pull.disconnect();
	}

	@Test
	public void bindRefusalsAndAnswerCodes() {
		String me = "13800060020";
		String id = loggedIn(me, "secret1");
		server.addDevice("600020", "860000000600020", "13800060021", "2");
		server.addDevice("600022", "860000000600022", "13800060023", "2");
		// The device 600022 is bound to another user first, so binding it later hits the
		// already-bound refusal.
		device_bindUserDeviceBean other = new device_bindUserDeviceBean();
		other.deviceNo = "600022";
		other.userId = registered("13800060024", "secret1");
		// Events is created before the send so it can catch the event the send produces.
		Events events = new Events();
		BusinessManager.getInst().sendDevice_bindUserDevice(other);
		events.await(BindDeviceEvent.class);

		BindCareKeyActivity key = open(BindCareKeyActivity.class, null);
		// Refusals in order: empty input, own phone, unknown device number, unregistered phone,
		// device bound to someone else; the last bind, by the phone of device 600020, succeeds.
		bind(key, "");
		toast(key.getString(R.string.input_device));
		bind(key, me);
		toast(key.getString(R.string.bind_myself));
		bind(key, "600999");
		toast(key.getString(R.string.device_nothave));
		bind(key, "13800069999");
		toast(key.getString(R.string.device_noregister));
		bind(key, "600022");
		toast(key.getString(R.string.beibang));
		bind(key, "13800060021");
		toast(key.getString(R.string.mianfeibang));
		waitFor(() -> key.isFinishing() && phones().contains("13800060021"));

		// Rebinding the same device by phone and then by number is refused, and the server still
		// records the logged-in user as its owner.
		BindCareKeyActivity again = open(BindCareKeyActivity.class, null);
		bind(again, "13800060021");
		toast("此设备已绑定");
		bind(again, "600020");
		toast(key.getString(R.string.bangguo));
		assertEquals(id, server.deviceValue("600020", "userId"));
		again.findViewById(R.id.tv_contact_cs).performClick();
		android.app.AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the call dialog starts an activity whose data holds the number; the dialog
		// message is a fixed prefix followed by that number.
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(shadowOf(call).getMessage().toString(), "拨打 " + shadowOf(again).getNextStartedActivity().getData().getSchemeSpecificPart());
	}

	@Test
	public void pickAContactAndBindIt() {
		loggedIn("13800060030", "secret1");
		registered("13800060031", "secret1");
		// Registers Contacts under the contacts authority so the activity's queries reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		BindCareKeyActivity key = open(BindCareKeyActivity.class, null);
		key.findViewById(R.id.btn_contacts).performClick();
		Intent pick = shadowOf(key).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Contact 8 has no row, so a dialog about reading the contact appears; contact 7 then
		// fills ll_key2 with its number.
		shadowOf(key).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 8)));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("读取联系人"));
		shadowOf(key).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
		assertEquals("13800060031", ((EditText) key.findViewById(R.id.ll_key2)).getText().toString());
		key.findViewById(R.id.ll_bind).performClick();
		waitFor(() -> key.isFinishing() && phones().contains("13800060031"));
	}

	@Test
	public void unbindInDeviceSettingsLeavesTheListAndTheMap() {
		String me = loggedIn("13800060040", "secret1");
		MyDatabase.getInst().saveMapFlag("1");
		server.addDevice("600040", "860000000600040", "13800060041", "2");
		// A recent position for the device, so the map shows one marker for it.
		server.addPosition("600040", 116.41, 39.91, System.currentTimeMillis() - 60000, 80);
		device_bindUserDeviceBean b = new device_bindUserDeviceBean();
		b.deviceNo = "600040";
		b.userId = me;
		Events events = new Events();
		BusinessManager.getInst().sendDevice_bindUserDevice(b);
		events.await(BindDeviceEvent.class);
		MainGoogleActivity main = open(MainGoogleActivity.class, null);
		GoogleMap map = map(main);
		waitFor(() -> markers(map) == 1);

		UserDeviceBean row = MyDatabase.getInst().getDeviceList().get(0);
		// The settings screen takes type, device number, userDeviceId and remark from the stored
		// row.
		Intent intent = new Intent().putExtra("type", "1").putExtra("id", "600040")
				.putExtra("userDeviceId", row.userDeviceId).putExtra("remark", row.remark);
		DeviceSettingActivity settings = open(DeviceSettingActivity.class, intent);
		// Waits for the device info to load before pressing delete.
		events.await(DeviceInfoEvent.class);
		settings.findViewById(R.id.btn_delect).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(settings::isFinishing);
		assertTrue(MyDatabase.getInst().getDeviceList().isEmpty());
		// Unbinding clears the owner on the server, empties the local list and removes the marker.
		assertEquals("", server.deviceValue("600040", "userId"));
		waitFor(() -> markers(map) == 0);
	}

	private static GoogleMap map(MainGoogleActivity main) {
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.fg_map)).getMapAsync(m -> map[0] = m);
		waitFor(() -> map[0] != null);
		return map[0];
	}

	/**
	 * Counts only Marker entries in map.shapes, ignoring other shapes.
	 */
	private static int markers(GoogleMap map) {
		int n = 0;
		for (Object o : map.shapes) {
			n += o instanceof Marker ? 1 : 0;
		}
		return n;
	}

	@Test
	public void c11FromSomeoneElseRefreshesOrRemoves() throws Exception {
		String me = "13800060050";
		loggedIn(me, "secret1");
		device_bindUserDeviceBean b = new device_bindUserDeviceBean();
		// The other user binds with my phone as the device number, and the answer code is 1 while
		// my list still lacks them.
		b.deviceNo = me;
		b.userId = registered("13800060051", "secret1");
		Events events = new Events();
		BusinessManager.getInst().sendDevice_bindUserDevice(b);
		assertEquals(1, events.await(BindDeviceEvent.class).code);
		assertFalse(phones().contains("13800060051"));
		// Creating MQTTService makes the app subscribe, so the peer's C11 messages reach it; it is
		// destroyed at the end.
		ServiceController<MQTTService> service = Robolectric.buildService(MQTTService.class).create();
		MqttClient peer = mqttPeer();
		push(peer, me, c11("13800060051", me, "0"), () -> phones().contains("13800060051"));
		// Kind 1 removes the sender from the list and posts a DeleteDeviceEvent carrying their
		// phone.
		push(peer, me, c11("13800060051", me, "1"), () -> !phones().contains("13800060051"));
		assertEquals("13800060051", events.await(DeleteDeviceEvent.class).userPhone);
		peer.disconnect();
		service.destroy();
	}

	/** Publishes on the app's topic until the condition holds (the subscription may not be there yet). */
	private static void push(MqttClient peer, String topic, String message, java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Gives up after 10 seconds; the failure message is the payload that never took effect.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call() && System.currentTimeMillis() < end) {
			// QoS 0 without retain, so a message sent before the app subscribes is lost; hence the
			// repeat each round.
			peer.publish(topic, message.getBytes(), 0, false);
			// Each round calls waitFor with an already-true condition and sleeps 200 ms before
			// checking again.
			waitFor(() -> true);
			Thread.sleep(200);
		}
		assertTrue(message, done.call());
	}
}
