/*
 * Drives the app's core business calls through BusinessManager and SenderHttp against the server
 * inherited from AppTest, then awaits the answering event on an Events collector and checks what
 * MyDatabase and STContext kept. Request beans are built by hand, with passwords hashed by
 * STBusiness.Md5 as the app sends them. Within one test, events.seen is cleared between requests
 * so each await looks at the answer to the newest request.
 */
package com.dralatro.parenjoy.service;

import android.os.Looper;

import com.dralatro.parenjoy.AppTest;
import com.dralatro.parenjoy.bean.MessageUserBean;
import com.dralatro.parenjoy.bean.event.GpsListEvent;
import com.dralatro.parenjoy.bean.event.LoginEvent;
import com.dralatro.parenjoy.bean.event.RegisterCodeEvent;
import com.dralatro.parenjoy.bean.event.RegisterEvent;
import com.dralatro.parenjoy.bean.event.ValidateCodeEvent;
import com.dralatro.parenjoy.bean.proctocol.device_queryUserDeviceBean;
import com.dralatro.parenjoy.bean.proctocol.loginBean;
import com.dralatro.parenjoy.bean.proctocol.registerBean;
import com.dralatro.parenjoy.bean.proctocol.register_validateCodeBean;
import com.dralatro.parenjoy.utils.MyDatabase;
import com.dralatro.parenjoy.utils.STBusiness;
import com.dralatro.parenjoy.utils.STContext;
import com.loopj.android.http.RequestParams;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The core jobs: login codes, registering, what MyDatabase keeps. */
public class CoreTest extends AppTest {

	/**
	 * The password goes out only as its MD5, so a test passes the plain text and the helper hashes
	 * it.
	 */
	private static loginBean login(String phone, String password) {
		loginBean b = new loginBean();
		b.userPhone = phone;
		b.encodePassword = STBusiness.getInst().Md5(password);
		return b;
	}

	@Test
	public void loginAnswersByPhoneAndPassword() {
		// The three logins expect three answer codes: a wrong password gives 3, an unknown phone
		// gives 2, and the right pair gives 1.
		registered("13800000101", "secret1");
		Events events = new Events();
		BusinessManager.getInst().sendLogin(login("13800000101", "wrong!!"));
		assertEquals(3, events.await(LoginEvent.class).code);
		events.seen.clear();
		BusinessManager.getInst().sendLogin(login("13800000199", "secret1"));
		assertEquals(2, events.await(LoginEvent.class).code);
		events.seen.clear();
		BusinessManager.getInst().sendLogin(login("13800000101", "secret1"));
		assertEquals(1, events.await(LoginEvent.class).code);
		// After a successful login the user is expected both in MyDatabase and in STContext.
		assertEquals("13800000101", MyDatabase.getInst().getUser().getUserPhone());
		assertEquals("13800000101", STContext.getInst().getUser().getUserPhone());
	}

	@Test
	public void registerRoundTrip() {
		// The order matters: a code is requested, checked, then reused for register, and only then
		// can the new password log in.
		Events events = new Events();
		BusinessManager.getInst().sendValidateCode("13800000102");
		assertEquals(1, events.await(ValidateCodeEvent.class).code);
		register_validateCodeBean check = new register_validateCodeBean();
		check.userPhone = "13800000102";
		// The code is read back from the server because the test cannot receive the SMS.
		check.validateCode = server.lastCode("13800000102");
		BusinessManager.getInst().sendRegister_code(check);
		// The register answers carry their code as the string "1", while ValidateCodeEvent and
		// LoginEvent carry the int 1.
		assertEquals("1", events.await(RegisterCodeEvent.class).code);
		registerBean reg = new registerBean();
		reg.userPhone = "13800000102";
		reg.validateCode = check.validateCode;
		reg.encodePassword = STBusiness.getInst().Md5("newpass");
		BusinessManager.getInst().sendRegister(reg);
		assertEquals("1", events.await(RegisterEvent.class).code);
		events.seen.clear();
		BusinessManager.getInst().sendLogin(login("13800000102", "newpass"));
		assertEquals(1, events.await(LoginEvent.class).code);
	}

	@Test
	public void deviceListAndPositionsAreKept() {
		String me = loggedIn("13800000103", "secret1");
		server.addDevice("200103", "860000000200103", "13900000103", "2");
		server.addPosition("200103", 116.4, 39.9, System.currentTimeMillis() - 60000, 80);
		Events events = new Events();
		// Any answer to the bind is enough here; the query that follows is what fills the device
		// list.
		BusinessManager.getInst().sendDevice_bindUserDevice(bind("200103", me));
		waitFor(() -> events.seen.size() > 0);
		device_queryUserDeviceBean query = new device_queryUserDeviceBean();
		query.userId = me;
		query.mflag = "1";
		BusinessManager.getInst().sendDevice_queryUserDevice(query);
		events.await(GpsListEvent.class);
		assertEquals("200103", MyDatabase.getInst().getDeviceList().get(0).deviceId);
		// Type "1" is the device kind of position, matching the device seeded at latitude 39.9.
		assertEquals(39.9, MyDatabase.getInst().getPositionGoogle("1", "200103").latitude, 1e-6);
		for (int beat = 0; beat < 2; beat++) { // the heartbeat asks for the newest positions every five minutes
			events.seen.clear();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
			events.await(GpsListEvent.class);
		}
	}

	@Test
	public void syncRequestsSendTheirParametersAndAreAnswered() {
		Events events = new Events();
		// The same params object is reused, so the second put replaces userPhone before the POST.
		RequestParams params = new RequestParams();
		params.put("userPhone", "13800000105");
		SenderHttp.getInst().syncGet(BusinessManager.getInst().URL + "/validateCode.action", params);
		assertEquals(1, events.await(ValidateCodeEvent.class).code);
		events.seen.clear();
		params.put("userPhone", "13800000107");
		SenderHttp.getInst().syncPost(BusinessManager.getInst().URL + "/validateCode.action", params);
		assertEquals(1, events.await(ValidateCodeEvent.class).code);
	}

	@Test
	public void friendRequestsMakeTheSystemList() {
		loggedIn("13800000106", "secret1");
		MessageUserBean request = new MessageUserBean();
		request.type = "1";
		request.userId = "9106";
		request.userPhone = "13800000116";
		request.state = "0";
		// Type "1" with state "0" is the kind of row the test expects getMessageSystemList to
		// return first.
		MyDatabase.getInst().saveMessageUser(request);
		assertEquals("13800000116", MyDatabase.getInst().getMessageSystemList().get(0).userPhone);
	}

	/**
	 * The bean's class is written with its package because this file does not import it.
	 */
	private static com.dralatro.parenjoy.bean.proctocol.device_bindUserDeviceBean bind(String no, String me) {
		com.dralatro.parenjoy.bean.proctocol.device_bindUserDeviceBean b = new com.dralatro.parenjoy.bean.proctocol.device_bindUserDeviceBean();
		b.deviceNo = no;
		b.userId = me;
		return b;
	}
}
