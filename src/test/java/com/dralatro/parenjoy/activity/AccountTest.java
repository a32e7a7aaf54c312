/*
 * Robolectric tests that drive the login, auto-login, registration, password-reset and logout
 * screens, and check which activities and services they start, what they store in MyDatabase, and
 * which toasts and dialogs they show. Before each test the ShadowApplication queues of started
 * activities and services are drained, so a test only sees the starts it caused. The helpers open
 * activities through the full setup lifecycle, type into fields, click views and resolve string
 * resources. started() consumes the activity queue, so calling it again returns only the screens
 * started since the previous call.
 */
package com.dralatro.parenjoy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatro.parenjoy.AppTest;
import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.service.MQTTService;
import com.dralatro.parenjoy.utils.AppContext;
import com.dralatro.parenjoy.utils.MyDatabase;
import com.dralatro.parenjoy.utils.STBusiness;
import com.dralatro.parenjoy.utils.STContext;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: log in, stay logged in, register, forgotten password, log out, through the screens. */
public class AccountTest extends AppTest {
	/**
	 * Shadow of the application, refreshed before each test; every activity a test opens reports
	 * its starts into this one shared queue.
	 */
	private ShadowApplication app;

	@Before
	public void clearStarts() {
		app = shadowOf(RuntimeEnvironment.getApplication());
		// Drops activity starts left by earlier tests, and the loop after it pops services until
		// the queue returns null, so assertions on getNextStartedService() see only this test's
		// service.
		app.clearNextStartedActivities();
		while (app.getNextStartedService() != null) ;
	}

	/**
	 * setup() runs the activity through create, start and resume, so its views and listeners are
	 * live when this returns.
	 */
	private static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/**
	 * Asserts that the intent targets class c before opening it, so a screen that starts the wrong
	 * activity fails here instead of the test opening the expected class with another screen's
	 * intent.
	 */
	private static <T extends Activity> T opened(Class<T> c, Intent intent) {
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return open(c, intent);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * performClick returns true only when a click listener handled the click, so the assertion
	 * fails for a view with no handler.
	 */
	private static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	private static String str(int id) {
		return AppContext.getInst().getString(id);
	}

	/**
	 * Compares only the latest toast with the resolved resource text, so an identical earlier
	 * toast would already satisfy it; callers that repeat a toast reset ShadowToast first.
	 */
	private static void awaitToast(int id) {
		waitFor(() -> str(id).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Every screen started since the last look. */
	private List<String> started() {
		List<String> names = new ArrayList<>();
		// Pops each started intent until the queue is empty, collecting class names in start
		// order.
		for (Intent i; (i = app.getNextStartedActivity()) != null; ) {
			names.add(i.getComponent().getClassName());
		}
		return names;
	}

	/**
	 * Opens a fresh LoginActivity, fills both fields and clicks login; the activity is returned so
	 * the caller can wait on isFinishing or retype and click again.
	 */
	private static LoginActivity loginWith(String phone, String password) {
		LoginActivity login = open(LoginActivity.class, null);
		type(login, R.id.et_username, phone);
		type(login, R.id.et_password, password);
		click(login, R.id.btn_login);
		return login;
	}

	@Test
	public void rightPasswordSavesTheUserOpensTheMainScreenOfTheMapFlagAndStartsPush() {
		registered("13800040001", "secret4");
		// Each row pairs a stored map flag with the main screen login must open: "0" gives
		// MainActivity, "1" gives MainGoogleActivity.
		String[][] flags = {{"0", MainActivity.class.getName()}, {"1", MainGoogleActivity.class.getName()}};
		for (String[] f : flags) {
			MyDatabase.getInst().saveMapFlag(f[0]);
			// Clears tel so the wait at the end of the round can only pass on a value set by this
			// login, not by the previous round.
			STContext.getInst().telBean.tel = null;
			LoginActivity login = loginWith("13800040001", "secret4");
			waitFor(login::isFinishing);
			// A singleton list means login started exactly one screen, the one chosen by the flag.
			assertEquals(Collections.singletonList(f[1]), started());
			assertEquals(MQTTService.class.getName(), app.getNextStartedService().getComponent().getClassName());
			assertEquals("13800040001", MyDatabase.getInst().getUser().getUserPhone());
			assertEquals("13800040001", MyDatabase.getInst().getLastLoginName());
			// The stored last password is the Md5 of the typed text, not the text itself.
			assertEquals(STBusiness.getInst().Md5("secret4"), MyDatabase.getInst().getLastPass());
			assertEquals("1", MyDatabase.getInst().getLoginFlag());
			waitFor(() -> "4000000000".equals(STContext.getInst().telBean.tel));
		}
	}

	@Test
	public void wrongPasswordUnknownPhoneAndEmptyFieldsAreRefused() {
		registered("13800040002", "secret4");
		// The wrong password gives pass_error; then only the phone changes, keeping the wrong
		// password, and an unknown phone gives user_error.
		LoginActivity login = loginWith("13800040002", "secret5");
		awaitToast(R.string.pass_error);
		type(login, R.id.et_username, "13800040099");
		click(login, R.id.btn_login);
		awaitToast(R.string.user_error);
		// Empty fields are answered with an alert dialog, not a toast; the password is emptied
		// first while the unknown phone is still typed, then the name is emptied with a password
		// present.
		type(login, R.id.et_password, "");
		click(login, R.id.btn_login);
		assertEquals("请输入密码", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		type(login, R.id.et_username, "");
		type(login, R.id.et_password, "secret4");
		click(login, R.id.btn_login);
		assertEquals("请输入用户名", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// After all four refusals the screen is still open, nothing was started and no user id was
		// stored.
		assertFalse(login.isFinishing());
		assertTrue(started().isEmpty());
		assertNull(MyDatabase.getInst().getUser().getUserId());
	}

	@Test
	public void clearEyeAndFocusHelpers() {
		LoginActivity login = open(LoginActivity.class, null);
		EditText name = login.findViewById(R.id.et_username), pass = login.findViewById(R.id.et_password);
		View clearUser = login.findViewById(R.id.tb_clear_user), eye = login.findViewById(R.id.tb_eye);
		// The clear-user button stays hidden while the name field is empty and appears once a name
		// is typed.
		assertEquals(View.GONE, clearUser.getVisibility());
		name.setText("13800040003");
		pass.setText("secret4");
		assertEquals(View.VISIBLE, clearUser.getVisibility());
		// Each eye click flips the password field between a visible-password and a password input
		// type and swaps the button background between eye_up and eyeclose.
		click(login, R.id.tb_eye);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pass.getInputType());
		assertEquals(R.drawable.eye_up, shadowOf(eye.getBackground()).getCreatedFromResId());
		click(login, R.id.tb_eye);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pass.getInputType());
		assertEquals(R.drawable.eyeclose, shadowOf(eye.getBackground()).getCreatedFromResId());
		// Clearing the password leaves the name; clearing the user empties both fields and hides
		// the clear-user button again.
		click(login, R.id.tb_clear_pass);
		assertEquals("13800040003", name.getText().toString());
		assertEquals("", pass.getText().toString());
		pass.setText("secret4");
		click(login, R.id.tb_clear_user);
		assertEquals("", name.getText().toString());
		assertEquals("", pass.getText().toString());
		assertEquals(View.GONE, clearUser.getVisibility());
		// Focus swaps the icons: the focused field's icon shows the plain drawable and the other
		// field's the variant with 2, e.g. focusing the password gives user2 and lock.
		ImageView user = login.findViewById(R.id.user_image), lock = login.findViewById(R.id.password_image);
		name.requestFocus();
		assertEquals(R.drawable.user, shadowOf(user.getDrawable()).getCreatedFromResId());
		pass.requestFocus();
		assertEquals(R.drawable.user2, shadowOf(user.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.lock, shadowOf(lock.getDrawable()).getCreatedFromResId());
		name.requestFocus();
		assertEquals(R.drawable.lock2, shadowOf(lock.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void secondStartLogsInByItselfWithTheStoredNameAndPassword() {
		registered("13800040004", "secret4");
		// Flag "1" makes the automatic login land on MainGoogleActivity.
		MyDatabase.getInst().saveMapFlag("1");
		waitFor(loginWith("13800040004", "secret4")::isFinishing);
		// Discards the screen started by the first login so the later check sees only the
		// automatic one.
		started();
		// Only the user record is deleted; the stored last name and password stay, and the next
		// LoginActivity has to log in from them.
		MyDatabase.getInst().deleteUser();
		LoginActivity again = open(LoginActivity.class, null);
		assertEquals("13800040004", ((EditText) again.findViewById(R.id.et_username)).getText().toString());
		// The password field stays empty although the screen logs in by itself.
		assertEquals("", ((EditText) again.findViewById(R.id.et_password)).getText().toString());
		waitFor(again::isFinishing);
		assertEquals(Collections.singletonList(MainGoogleActivity.class.getName()), started());
		assertEquals("13800040004", MyDatabase.getInst().getUser().getUserPhone());
	}

	@Test
	public void registerWithTheSmsCodeSetsThePasswordAndOpensOneMainScreen() {
		MyDatabase.getInst().saveMapFlag("1");
		LoginActivity login = open(LoginActivity.class, null);
		click(login, R.id.tv_register);
		RegisterActivity reg = opened(RegisterActivity.class, app.getNextStartedActivity());
		type(reg, R.id.et_phone_number, "13800040005");
		click(reg, R.id.btn_send_confirm_code);
		awaitToast(R.string.phone_ok);
		// Types back the code returned by server.lastCode for the phone just sent.
		type(reg, R.id.et_confirm_code, server.lastCode("13800040005"));
		click(reg, R.id.btn_complete);
		waitFor(reg::isFinishing);
		Intent next = app.getNextStartedActivity();
		// The phone number travels to SetPasswordActivity in the phoneNum extra.
		assertEquals("13800040005", next.getStringExtra("phoneNum"));
		SetPasswordActivity set = opened(SetPasswordActivity.class, next);
		type(set, R.id.first, "newpass4");
		type(set, R.id.sencend, "newpass4");
		click(set, R.id.conmit);
		waitFor(set::isFinishing);
		// Waits for tel to be set before checking the started screen and the stored user.
		waitFor(() -> STContext.getInst().telBean.tel != null);
		assertEquals(Collections.singletonList(MainGoogleActivity.class.getName()), started());
		assertEquals(MQTTService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		assertEquals("13800040005", MyDatabase.getInst().getUser().getUserPhone());
		assertEquals(STBusiness.getInst().Md5("newpass4"), MyDatabase.getInst().getLastPass());
		assertEquals("1", MyDatabase.getInst().getLoginFlag());
	}

	@Test
	public void registerRefusesShortOrUnequalPasswordsAndAWrongCode() {
		// Opened directly with phoneNum and phoneCode extras, since every case below is refused
		// before anything is submitted.
		SetPasswordActivity set = open(SetPasswordActivity.class, new Intent().putExtra("phoneNum", "13800040006").putExtra("phoneCode", "000000"));
		// Resource ids are kept as strings so they fit the String table and are parsed back when
		// awaited: 5 and 20 characters both give pass_length, unequal texts passwordonetwo, empty
		// fields passwordinput.
		String[][] cases = {{"abc12", "abc12", "" + R.string.pass_length}, {"abcdefghij0123456789", "abcdefghij0123456789", "" + R.string.pass_length},
				{"secret4", "secret5", "" + R.string.passwordonetwo}, {"", "", "" + R.string.passwordinput}};
		for (String[] c : cases) {
			type(set, R.id.first, c[0]);
			type(set, R.id.sencend, c[1]);
			// The first two cases expect the same toast, so without the reset the second wait
			// would pass on the first case's toast.
			ShadowToast.reset();
			click(set, R.id.conmit);
			awaitToast(Integer.parseInt(c[2]));
		}
		RegisterActivity reg = open(RegisterActivity.class, null);
		type(reg, R.id.et_phone_number, "13800040006");
		click(reg, R.id.btn_send_confirm_code);
		awaitToast(R.string.phone_ok);
		String code = server.lastCode("13800040006");
		// Picks a code that differs from the real one: 654321 if the real code is 123456,
		// otherwise 123456.
		type(reg, R.id.et_confirm_code, code.equals("123456") ? "654321" : "123456");
		click(reg, R.id.btn_complete);
		awaitToast(R.string.phone_no);
		// Neither screen finished and no activity was started by any refusal.
		assertFalse(reg.isFinishing());
		assertFalse(set.isFinishing());
		assertTrue(started().isEmpty());
	}

	@Test
	public void agreementLinkOpensTheWebPageUnderItsTitle() {
		RegisterActivity reg = open(RegisterActivity.class, null);
		click(reg, R.id.tv_agreement);
		Intent web = app.getNextStartedActivity();
		// The agreement link passes the terms page address in the url extra.
		assertEquals("http://www.app-vendor.example/app/useTerms/useTerms.html", web.getStringExtra("url"));
		WebViewActivity page = opened(WebViewActivity.class, web);
		assertEquals(str(R.string.agreement), ((TextView) page.findViewById(R.id.tv_actionbar_title)).getText().toString());
		// The WebView loads exactly the address received in the extra, and the action bar shows
		// the agreement title.
		assertEquals(web.getStringExtra("url"), shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCodeAndLogsIn() {
		registered("13800040007", "oldpass4");
		// Flag "0", so the login after the reset must open MainActivity.
		MyDatabase.getInst().saveMapFlag("0");
		LoginActivity login = open(LoginActivity.class, null);
		click(login, R.id.tv_forget);
		ForgetPassActivity forget = opened(ForgetPassActivity.class, app.getNextStartedActivity());
		type(forget, R.id.et_phone_number, "13800040007");
		click(forget, R.id.btn_send_confirm_code);
		awaitToast(R.string.phone_ok);
		type(forget, R.id.et_confirm_code, server.lastCode("13800040007"));
		click(forget, R.id.btn_next);
		waitFor(forget::isFinishing);
		Intent next = app.getNextStartedActivity();
		// The reset path passes type 1 along with the phone number to SetPasswordActivity.
		assertEquals(1, next.getIntExtra("type", 0));
		assertEquals("13800040007", next.getStringExtra("phoneNum"));
		SetPasswordActivity set = opened(SetPasswordActivity.class, next);
		type(set, R.id.first, "newpass7");
		type(set, R.id.sencend, "newpass7");
		click(set, R.id.conmit);
		waitFor(set::isFinishing);
		assertEquals(Collections.singletonList(MainActivity.class.getName()), started());
		assertEquals(STBusiness.getInst().Md5("newpass7"), MyDatabase.getInst().getLastPass());
	}

	@Test
	public void logoutClearsTheFlagPublishesL10AndClosesTheScreens() throws Exception {
		loggedIn("13800040008", "secret4");
		// The login flag is set to "1" so the check after logout shows it changed to "0".
		MyDatabase.getInst().saveLoginFlag("1");
		List<String> pulled = Collections.synchronizedList(new ArrayList<>());
		// The peer's callback runs on the MQTT client's own thread, hence the synchronized list.
		MqttClient pull = mqttPeer("Server_pull", (IMqttMessageListener) (topic, m) -> pulled.add(new String(m.getPayload())));
		try {
			PersonalCenterActivity center = open(PersonalCenterActivity.class, null);
			MessActivity mess = open(MessActivity.class, null);
			// Discards starts made while opening the two screens.
			started();
			click(mess, R.id.btn_quit);
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("是否退出登录？", shadowOf(ask).getMessage());
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(mess::isFinishing);
			// Logout also finishes PersonalCenterActivity, opened separately, and starts only
			// LoginActivity.
			assertTrue(center.isFinishing());
			assertEquals(Collections.singletonList(LoginActivity.class.getName()), started());
			assertEquals("0", MyDatabase.getInst().getLoginFlag());
			// The published payload is the L10 prefix followed by JSON holding the user's phone.
			waitFor(() -> pulled.contains("$L10{\"userPhone\":\"13800040008\"}"));
		} finally {
			// Runs in finally so a failed assertion still disconnects and closes the peer.
			pull.disconnect();
			pull.close();
		}
	}
}
