package com.dralatro.parenjoy;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.utils.AppContext;
import com.dralatro.parenjoy.utils.MyDatabase;
import com.dralatro.parenjoy.utils.STBusiness;
import com.dralatro.parenjoy.utils.STContext;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Properties;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import parenjoy.server.StandInServer;

import static org.junit.Assert.fail;

/**
 * Base of the app's tests: the stand-in server (HTTP 8080) and the MQTT broker (61613) run on this machine once
 * for all tests; before each test the app's singletons start afresh and the network is up, as the host would say.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static StandInServer server;
	protected static Server broker;
	/** Lets each connect that gives a user name in (the app's clients do): a test may refuse or hold one. */
	protected static volatile IAuthenticator gate = (clientId, user, password) -> true;

	@BeforeClass
	public static synchronized void startServers() throws Exception {
		if (server != null) {
			return;
		}
		server = StandInServer.start(8080);
		Properties p = new Properties();
		p.setProperty("host", AppContext.SERVER_HOST);
		p.setProperty("port", "61613");
		p.setProperty("websocket_port", "disabled");
		p.setProperty("allow_anonymous", "true");
		p.setProperty("persistence_enabled", "false");
		broker = new Server();
		broker.startServer(new MemoryConfig(p), null, null, (id, user, password) -> gate.checkValid(id, user, password), null);
	}

	@Before
	public void freshApp() throws Exception {
		reset(MyDatabase.class, "mInstance", null);
		reset(STContext.class, "inst", newInstance(STContext.class));
		reset(BusinessManager.class, "manager", null);
		reset(EventBus.class, "defaultInstance", null);
		AppContext.getInst().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		BusinessManager.getInst().onNetworkConnect();
	}

	private static Object newInstance(Class<?> c) throws Exception {
		java.lang.reflect.Constructor<?> k = c.getDeclaredConstructor();
		k.setAccessible(true);
		return k.newInstance();
	}

	private static void reset(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting");
				}
				ShadowLooper.idleMainLooper();
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Catches every event the app posts on EventBus (event inheritance hands each one to onEvent(Object)). */
	public static class Events {
		public final java.util.List<Object> seen = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

		public Events() {
			EventBus.getDefault().register(this);
		}

		public void onEvent(Object event) {
			seen.add(event);
		}

		/** Waits for the first event of this type and returns it. */
		public <T> T await(final Class<T> type) {
			waitFor(() -> first(type) != null);
			return first(type);
		}

		public synchronized <T> T first(Class<T> type) {
			synchronized (seen) {
				for (Object o : seen) {
					if (type.isInstance(o)) {
						return type.cast(o);
					}
				}
			}
			return null;
		}
	}

	/**
	 * A client of the broker for a test (it plays the server or a device), connected and subscribed to the topics
	 * given (topic, listener, topic, listener...); a connection the broker drops while it is set up is tried again.
	 */
	public static MqttClient mqttPeer(Object... subscriptions) throws MqttException {
		for (int i = 0; ; i++) {
			MqttClient c = new MqttClient("tcp://" + AppContext.SERVER_HOST + ":61613", MqttClient.generateClientId(), new MemoryPersistence());
			try {
				c.connect();
				for (int k = 0; k < subscriptions.length; k += 2) {
					c.subscribe((String) subscriptions[k], (IMqttMessageListener) subscriptions[k + 1]);
				}
				return c;
			} catch (MqttException e) {
				c.close(true);
				if (i == 2) {
					throw e;
				}
			}
		}
	}

	/** A user the server knows, with this password; returns the user's id. */
	protected static String registered(String phone, String password) {
		return server.addUser(phone, STBusiness.getInst().Md5(password), "user" + phone.substring(phone.length() - 4));
	}

	/** Registers and logs the user in through BusinessManager, as LoginActivity does; waits for the saved user. */
	protected static String loggedIn(String phone, String password) {
		final String id = registered(phone, password);
		com.dralatro.parenjoy.bean.proctocol.loginBean login = new com.dralatro.parenjoy.bean.proctocol.loginBean();
		login.userPhone = phone;
		login.encodePassword = STBusiness.getInst().Md5(password);
		BusinessManager.getInst().sendLogin(login);
		waitFor(() -> id.equals(MyDatabase.getInst().getUser().getUserId()));
		return id;
	}
}
