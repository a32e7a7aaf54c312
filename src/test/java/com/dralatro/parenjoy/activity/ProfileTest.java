/*
 * Robolectric tests that drive the MessActivity profile screen and the screens it starts for a
 * result, then check three places: the views, the user row in MyDatabase, and the user that a
 * fresh login returns from the server. profile logs in and builds the screen. child checks the
 * next started-for-result intent and builds that screen from it. giveBack returns the finished
 * child's result to the parent, so a test calls child, acts on the child, then giveBack.
 * serverUser and qr read state back: a new login for the server's copy, and a ZXing decode of a
 * shown QR image.
 */
package com.dralatro.parenjoy.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dralatro.parenjoy.AppTest;
import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.UserBean;
import com.dralatro.parenjoy.bean.event.LoginEvent;
import com.dralatro.parenjoy.bean.proctocol.loginBean;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.utils.MyDatabase;
import com.dralatro.parenjoy.utils.STBusiness;
import com.dralatro.parenjoy.wheelview.WheelView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile (issue 11): MessActivity and the screens it opens, against the stand-in server. */
public class ProfileTest extends AppTest {

	/**
	 * Logs in before building, so the screen's setup reads a logged-in user; the password
	 * "secret1" is the one each later serverUser call logs in with again.
	 */
	private MessActivity profile(String phone) {
		loggedIn(phone, "secret1");
		return Robolectric.buildActivity(MessActivity.class).setup().get();
	}

	/**
	 * Casts the view to TextView, so an id of any other view type throws ClassCastException;
	 * EditText ids also work because EditText extends TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The user as the server knows it now (a fresh login). */
	private static UserBean serverUser(String phone, String password) {
		// The collector is created before the login is sent, so the LoginEvent reply that await
		// waits for cannot arrive before anything is listening for it.
		Events events = new Events();
		loginBean login = new loginBean();
		login.userPhone = phone;
		// Sends the Md5 hash of the password rather than the password itself, so the server sees
		// the same form the app's own login sends.
		login.encodePassword = STBusiness.getInst().Md5(password);
		BusinessManager.getInst().sendLogin(login);
		return events.await(LoginEvent.class).user;
	}

	private static String qr(ImageView v) throws Exception {
		// Assumes the ImageView holds a BitmapDrawable; any other drawable throws
		// ClassCastException here.
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		// One int per pixel, read row by row with a stride equal to the width, so the array is
		// packed with no gaps; a 300×300 image gives 90000 ints. If no QR code is found, decode
		// throws, and the test fails with that exception.
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	/** The screen the profile started for a result (giveBack hands its result back). */
	private static <T extends Activity> T child(Activity parent, Class<T> type, int requestCode) {
		// Takes the oldest intent the parent started for a result that has not been taken yet. If
		// none was started, started is null and the next line throws. The profile's request codes
		// are 400 for name, 200 for email, 500 for sex and 600 for password.
		ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		// The child is built from the intent the parent actually sent, so it sees the same extras,
		// such as the current name the profile passed in.
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	private static void giveBack(Activity parent, Activity child) {
		// Waits until the child finishes itself, which may come only after a server reply.
		// child.getIntent() is the intent the parent started, which lets receiveResult match it to
		// its request code and call the parent's onActivityResult.
		waitFor(child::isFinishing);
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	@Test
	public void showsTheUserAndTheQrScreen() throws Exception {
		loggedIn("13800110001", "secret1");
		// These rows are written before the screen is built because the screen reads them during
		// setup. A LOCATION_RATE of 3600000 ms is one hour, which the screen shows as "1小时".
		MyDatabase.getInst().updateUser("EMAIL", "a@b.cn");
		MyDatabase.getInst().updateUser("LOCATION_RATE", "3600000");
		MessActivity a = Robolectric.buildActivity(MessActivity.class).setup().get();
		assertEquals("user0001", text(a, R.id.tv_user_name));
		assertEquals("13800110001", text(a, R.id.phone));
		assertEquals("a@b.cn", text(a, R.id.email));
		assertEquals("男", text(a, R.id.sex));
		assertEquals("1小时", text(a, R.id.tv_locationrate));
		// The profile's QR image encodes the user's phone number; the TwoCodeActivity opened by
		// the next click must encode the same number.
		assertEquals("13800110001", qr((ImageView) a.findViewById(R.id.img_erweima)));
		a.findViewById(R.id.lin_erweima).performClick();
		TwoCodeActivity t = Robolectric.buildActivity(TwoCodeActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("13800110001", qr((ImageView) t.findViewById(R.id.iv_two_code)));
	}

	@Test
	public void avatarFromTheGalleryIsCroppedUploadedAndShown() {
		MessActivity a = profile("13800110002");
		a.findViewById(R.id.lin_image).performClick();
		// menuWindow is a private field of the screen, read by reflection because the popup has no
		// id of its own to look up.
		PopupWindow menu = ReflectionHelpers.getField(a, "menuWindow");
		menu.getContentView().findViewById(R.id.pickPhotoBtn).performClick();
		assertFalse(menu.isShowing());
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		// The crop request must carry the exact Uri the gallery returned as its data, so the
		// picked photo is what gets cropped.
		assertEquals("com.android.camera.action.CROP " + photo, crop.intent.getAction() + " " + crop.intent.getData());
		// The crop result is a bitmap passed under the "data" extra, not a file, so the screen
		// must upload the bitmap itself.
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		// The upload runs in the background; the stored icon changes to a server path containing
		// "/file/" only once it has finished, so the test polls for it.
		waitFor(() -> MyDatabase.getInst().getUser().getIcon().contains("/file/"));
		ImageView avatar = a.findViewById(R.id.avatarImg);
		waitFor(() -> avatar.getDrawable() != null);
		// The server's copy of the icon must equal the local one, so the new avatar was sent to
		// the server and not only kept on the phone.
		assertEquals(MyDatabase.getInst().getUser().getIcon(), serverUser("13800110002", "secret1").getIcon());
	}

	@Test
	public void avatarMenuCameraAndCancel() {
		MessActivity a = profile("13800110003");
		a.findViewById(R.id.lin_image).performClick();
		PopupWindow menu = ReflectionHelpers.getField(a, "menuWindow");
		menu.getContentView().findViewById(R.id.btn_cancel).performClick();
		assertFalse(menu.isShowing());
		a.onRequestPermissionsResult(1, new String[0], new int[0]); // an interrupted camera request: empty arrays
		assertNull(shadowOf(a).getNextStartedActivity());

		shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Robolectric.setupContentProvider(Media.class, "media");
		a.findViewById(R.id.lin_image).performClick();
		// The field is read again after the second click rather than reusing the window the cancel
		// button dismissed.
		menu = ReflectionHelpers.getField(a, "menuWindow");
		menu.getContentView().findViewById(R.id.takePhotoBtn).performClick();
		ShadowActivity.IntentForResult take = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.intent.getAction());
		// The capture intent's EXTRA_OUTPUT must be the Uri that Media.call returns, so the camera
		// writes its photo where the media store says.
		assertEquals(Media.PHOTO, take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The camera result carries null data, since the photo went to EXTRA_OUTPUT; the screen
		// must then crop from its own file, not from the returned intent.
		shadowOf(a).receiveResult(take.intent, Activity.RESULT_OK, null);
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP avatarImage.jpg", crop.getAction() + " " + crop.getData().getLastPathSegment());
	}

	/** The host's media store: the camera's output file gets a content address (apps below API 30 pass a file). */
	public static class Media extends ContentProvider {
		/**
		 * The one Uri this provider ever hands out; the camera test checks EXTRA_OUTPUT against
		 * it.
		 */
		static final Uri PHOTO = Uri.parse("content://media/external/images/media/8");

		/**
		 * Ignores the method, arg and extras, and returns a new Bundle holding PHOTO under
		 * Intent.EXTRA_STREAM for every call.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, PHOTO);
			return out;
		}

		/**
		 * Every other operation does nothing: queries and inserts return null, and delete and
		 * update return 0, so call is the only behaviour the screen can rely on.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void nicknameAndEmail() {
		MessActivity a = profile("13800110004");
		a.findViewById(R.id.rel_user).performClick();
		UpdateTextActivity name = child(a, UpdateTextActivity.class, 400);
		// The editor opens already filled with the current name, which arrives through the intent
		// extras from the profile.
		assertEquals("user0004", ((EditText) name.findViewById(R.id.edit_text)).getText().toString());
		((EditText) name.findViewById(R.id.edit_text)).setText("小红");
		name.findViewById(R.id.btn_actionbar_r3).performClick();
		giveBack(a, name);
		assertEquals("小红", text(a, R.id.tv_user_name));
		assertEquals("小红", MyDatabase.getInst().getUser().getUserName());

		a.findViewById(R.id.rel_email).performClick();
		UpdateTextActivity email = child(a, UpdateTextActivity.class, 200);
		((EditText) email.findViewById(R.id.edit_text)).setText("hong@parenjoy.cn");
		email.findViewById(R.id.btn_actionbar_r3).performClick();
		giveBack(a, email);
		assertEquals("hong@parenjoy.cn", text(a, R.id.email));
		assertEquals("hong@parenjoy.cn", MyDatabase.getInst().getUser().getEmail());
		UserBean onServer = serverUser("13800110004", "secret1");
		assertEquals("小红 hong@parenjoy.cn", onServer.getUserName() + " " + onServer.getEmail());
	}

	/**
	 * Two editors are built directly from extras. "id" 1 gets the nickname check and "id" 4 gets
	 * the email check, as the toasts show. A name of only spaces counts as blank, and an address
	 * with no dot after "@" counts as wrong.
	 */
	@Test
	public void blankNameAndBadEmailAreRefused() {
		loggedIn("13800110005", "secret1");
		Intent name = new Intent().putExtra("message", "user0005").putExtra("id", 1);
		UpdateTextActivity n = Robolectric.buildActivity(UpdateTextActivity.class, name).setup().get();
		((EditText) n.findViewById(R.id.edit_text)).setText("   ");
		n.findViewById(R.id.btn_actionbar_r3).performClick();
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		Intent email = new Intent().putExtra("message", "").putExtra("id", 4);
		UpdateTextActivity e = Robolectric.buildActivity(UpdateTextActivity.class, email).setup().get();
		((EditText) e.findViewById(R.id.edit_text)).setText("hong@parenjoy");
		e.findViewById(R.id.btn_actionbar_r3).performClick();
		assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
		// Goes through waitFor once before the isFinishing check, so neither editor's refusal is
		// judged before any pending work has had a turn.
		waitFor(() -> true);
		assertFalse(n.isFinishing() || e.isFinishing());
		UserBean onServer = serverUser("13800110005", "secret1");
		// The server still holds the old name and an empty email, so joining them with a space
		// gives "user0005 " with a trailing space.
		assertEquals("user0005 ", onServer.getUserName() + " " + onServer.getEmail());
	}

	@Test
	public void sex() {
		MessActivity a = profile("13800110006");
		a.findViewById(R.id.rel_sex).performClick();
		SexMessageActivity s = child(a, SexMessageActivity.class, 500);
		// A new user starts with the boy option checked; checking girl then saves "0" both locally
		// and on the server, and the profile shows "女".
		assertTrue(((RadioButton) s.findViewById(R.id.boy)).isChecked());
		((RadioButton) s.findViewById(R.id.girl)).setChecked(true);
		s.findViewById(R.id.btn_actionbar_r3).performClick();
		giveBack(a, s);
		assertEquals("女", text(a, R.id.sex));
		assertEquals("0", MyDatabase.getInst().getUser().getSex());
		assertEquals("0", serverUser("13800110006", "secret1").getSex());
	}

	@Test
	public void passwordWrongOldRefusedRightOneKeepsAutoLogin() {
		MessActivity a = profile("13800110007");
		// Stores the logon name, the hashed password and login flag "1", so a LoginActivity built
		// later logs in by itself with whatever hash is stored.
		MyDatabase.getInst().saveSelfLogonName("13800110007", STBusiness.getInst().Md5("secret1"));
		MyDatabase.getInst().saveLoginFlag("1");
		a.findViewById(R.id.rel_password).performClick();
		PasswordMessageActivity p = child(a, PasswordMessageActivity.class, 600);
		((EditText) p.findViewById(R.id.et_old_password)).setText("wrong12");
		((EditText) p.findViewById(R.id.et_new_password)).setText("newpass1");
		((EditText) p.findViewById(R.id.et_confirm_password)).setText("newpass1");
		p.findViewById(R.id.btn_actionbar_r3).performClick();
		// The old password is checked by the server, so the refusal toast arrives later and the
		// test polls for it; the screen must stay open after a refusal.
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(p.isFinishing());
		((EditText) p.findViewById(R.id.et_old_password)).setText("secret1");
		p.findViewById(R.id.btn_actionbar_r3).performClick();
		giveBack(a, p);
		// After success, the stored last password becomes the hash of the new one. The automatic
		// login below then only succeeds if the server accepted that new password.
		assertEquals(STBusiness.getInst().Md5("newpass1"), MyDatabase.getInst().getLastPass());

		Events events = new Events();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A code of 1 from the automatic login shows that the stored hash matches the server; the
		// login screen then closes itself.
		assertEquals(1, events.await(LoginEvent.class).code);
		waitFor(login::isFinishing);
	}

	@Test
	public void pointsScreen() {
		loggedIn("13800110009", "secret1");
		// The points are added on the server after login, so the screen shows 35 only because it
		// fetches them, and the test waits for that reply.
		server.addPoints("13800110009", 35);
		MyIntegralActivity m = Robolectric.buildActivity(MyIntegralActivity.class).setup().get();
		waitFor(() -> "35".equals(text(m, R.id.tv_integral)));
	}

	@Test
	public void locationRateFromTheWheel() {
		MessActivity a = profile("13800110010");
		// A new user's rate shows as five minutes ("5分钟").
		assertEquals("5分钟", text(a, R.id.tv_locationrate));
		a.findViewById(R.id.ll_locationrate).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		WheelView w = d.findViewById(R.id.wheel_view_wv);
		// Idles the main looper so the wheel's rows are laid out; before layout, the row height
		// read below would be 0 and the scroll would not move.
		shadowOf(Looper.getMainLooper()).idle();
		// The wheel's first child holds the rows, and its first row gives one row height h.
		// Scrolling to 5h puts the row at index 5 in the selected place; with h of 40 px, that is
		// y = 200.
		w.scrollTo(0, 5 * ((ViewGroup) w.getChildAt(0)).getChildAt(0).getHeight());
		// A lifted finger at (0, 0) with time 0 lets the wheel settle on the row under the scroll
		// position; the 300 ms idle that follows lets that settling finish before OK is pressed.
		w.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		d.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> !d.isShowing());
		assertEquals("1小时", text(a, R.id.tv_locationrate));
		assertEquals("3600000", MyDatabase.getInst().getUser().getLocationRate());
		// The chosen row is one hour: "1小时" on screen and 3600000 ms both in the database and on
		// the server.
		assertEquals("3600000", serverUser("13800110010", "secret1").getLocationRate());
	}
}
