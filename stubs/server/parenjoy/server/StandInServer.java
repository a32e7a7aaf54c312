// Stand-in for the app's HTTP server (the .../ParenjoyServerHttp/<action>.action calls of
// service/BusinessManager and the synchronous GET of mqtt/PushCallback). JDK HttpServer only,
// state in memory: users, SMS codes, devices, bindings, positions, reminders, advance rules,
// travels, orders, news, health reports, uploaded files (served back under /ParenjoyServerHttp/file/).
// SMS codes are "sent" by printing them on System.out. Not part of the app.
package parenjoy.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

	static final String BASE = "/ParenjoyServerHttp/";
	static final long YEAR = 365L * 24 * 3600 * 1000, CODE_LIFE = 10 * 60 * 1000, CODE_GAP = 60 * 1000;

	/** What a device (type "1") and a user (type "2") have in common when someone looks at them. */
	static class Target {
		String id, type, createTime = format(System.currentTimeMillis()), icon = "", remark = "", locationRate = "300000",
				isLocation = "1", residentLocation = "", residentRadius = "", accompanyUser = "";
	}

	static class Device extends Target {
		String imei, phone, version, validityPeriod = "", volume = "04", shockState = "1", ledState = "1", gpsState = "1",
				wifiState = "1", closeLock = "0", batteryRemind = "1", panicMode = "2", emergencyPhone = "", power = "0";
	}

	static class User extends Target {
		String phone, password, name, sex = "1", email = "", visible = "1", contactIcon = "";
		int points;
	}

	static class Binding { String id, userId, type, targetId, remark = "", createTime = format(System.currentTimeMillis()); }
	static class Pos { String id, type, targetId, lng, lat, battery, signal; long time; }
	static class Code { String code; long sent; }
	static class Remind { String id, userId, type, deviceId, toUserId, time, title, url, isRepeat, isUse = "1", createTime = format(System.currentTimeMillis()); }
	static class Advance { String id, deviceId, userId, start, stop, rate = "", discribte = "", saveBattery, isopen; }
	static class Travel { String id, gpsId, userId, deviceId, toUserId, content; List<String> images = new ArrayList<>(); }
	static class Order { String num, deviceId, mealId; boolean paid; }
	static class Upload { String name, fileName, contentType; byte[] data; }

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Random random = new Random();
	private int seq = 1000;

	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, Device> devices = new LinkedHashMap<>();
	private final List<Binding> bindings = new ArrayList<>();
	private final List<Pos> positions = new ArrayList<>();
	private final Map<String, Code> registerCodes = new HashMap<>(), forgetCodes = new HashMap<>();
	private final Map<String, Long> forgetVerified = new HashMap<>();
	private final Map<String, String> lastCodes = new HashMap<>();
	private final Map<String, Remind> reminds = new LinkedHashMap<>();
	private final Map<String, Advance> advances = new LinkedHashMap<>();
	private final Map<String, Travel> travels = new LinkedHashMap<>();
	private final Map<String, Order> orders = new LinkedHashMap<>();
	private final List<String[]> news = new ArrayList<>();    // id, title, titleImageUrl, actionUrl
	private final List<String[]> reports = new ArrayList<>(); // id, deviceId, time (ms)
	private final Map<String, Upload> files = new HashMap<>();
	/** The server's plan table (id, years, yuan) and its service phone (serviceId, tel, remark). */
	private final String[][] meals = {{"1", "1", "100"}, {"2", "2", "180"}, {"3", "3", "250"}};
	private final String[] serviceTel = {"1", "4000000000", "客服电话"};

	public StandInServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(System.getProperty("parenjoy.server.host", "127.0.0.1"), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
		System.out.println("[server] listening on " + http.getAddress() + BASE);
	}

	public static StandInServer start(int port) throws IOException {
		return new StandInServer(port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	// ---------------------------------------------------------------- seeding and reading (tests, start)

	/** A device known to the server before anyone binds it; version "1" or "2" (deviceVersion). */
	public synchronized void addDevice(String deviceId, String imei, String phone, String version) {
		Device d = new Device();
		d.id = deviceId;
		d.type = "1";
		d.imei = imei;
		d.phone = phone;
		d.version = version;
		devices.put(deviceId, d);
	}

	/** A position the device reports (time in ms, battery in percent), with signal strength 4. */
	public synchronized void addPosition(String deviceId, double lng, double lat, long time, int battery) {
		addPosition(deviceId, lng, lat, time, battery, 4);
	}

	/** A position the device reports with its signal strength ("0".."4" as the app reads it). */
	public synchronized void addPosition(String deviceId, double lng, double lat, long time, int battery, int signal) {
		addPos("1", deviceId, lng, lat, time, battery, signal);
	}

	/** A position the phone of a registered user reports. */
	public synchronized void addUserPosition(String phone, double lng, double lat, long time, int battery) {
		User u = userByPhone(phone);
		if (u != null) {
			addPos("2", u.id, lng, lat, time, battery, 4);
		}
	}

	/** A registered user (password as the app sends it: the MD5); returns the userId. */
	public synchronized String addUser(String phone, String encodePassword, String name) {
		User u = new User();
		u.id = next();
		u.type = "2";
		u.phone = phone;
		u.password = encodePassword;
		u.name = name;
		users.put(u.id, u);
		return u.id;
	}

	public synchronized void addPoints(String phone, int points) {
		User u = userByPhone(phone);
		if (u != null) {
			u.points += points;
		}
	}

	/** A news item for newestDynamic (the carousel asks with id "-2"). */
	public synchronized void addNews(String title, String titleImageUrl, String actionUrl) {
		news.add(new String[] {next(), title, titleImageUrl, actionUrl});
	}

	/** A health report of a device; returns its reportID. */
	public synchronized String addHealthReport(String deviceId, long time) {
		String id = next();
		reports.add(new String[] {id, deviceId, "" + time});
		return id;
	}

	/** The last SMS code sent to this phone (register or forgotten password), or null. */
	public synchronized String lastCode(String phone) {
		return lastCodes.get(phone);
	}

	/** A field of the device as device_queryDeviceInfo answers it (e.g. "volume", "ledState", "state"). */
	public synchronized String deviceValue(String deviceId, String field) {
		Device d = devices.get(deviceId);
		return d == null ? null : deviceJson(d).getString(field);
	}

	/** Ends a bound device's service period (it expired a day ago). */
	public synchronized void expire(String deviceId) {
		devices.get(deviceId).validityPeriod = "" + (System.currentTimeMillis() - 24 * 3600 * 1000L);
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith(BASE + "file/")) {
				Upload f;
				synchronized (this) {
					f = files.get(path.substring(BASE.length() + 5));
				}
				send(ex, f == null ? 404 : 200, f == null ? "text/plain" : f.contentType, f == null ? new byte[0] : f.data);
				return;
			}
			if (path.equals("/app/useBook/useBook.html")) {
				send(ex, 200, "text/html; charset=UTF-8", "<html><body><h3>使用手册</h3><p>绑定设备后即可在地图上查看位置。</p></body></html>");
				return;
			}
			if (!path.startsWith(BASE) || !path.endsWith(".action")) {
				send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			String action = path.substring(BASE.length(), path.length() - ".action".length());
			Map<String, String> p = new LinkedHashMap<>();
			List<Upload> parts = new ArrayList<>();
			parseUrlEncoded(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/form-data")) {
				parseMultipart(body, ct, p, parts);
			} else {
				parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1), p);
			}
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + BASE;
			System.out.println("[server] " + ex.getRequestMethod() + " " + action + " " + p
					+ (parts.isEmpty() ? "" : " +" + parts.size() + " file(s)"));
			if (action.equals("healthReport")) {
				send(ex, 200, "text/html; charset=UTF-8", healthReport(p.get("reportID")));
				return;
			}
			JSONObject out;
			synchronized (this) {
				out = act(action, p, parts, base);
			}
			send(ex, out == null ? 404 : 200, "application/json;charset=UTF-8", out == null ? "{\"code\":0}" : out.toJSONString());
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}

	private static void parseUrlEncoded(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** multipart/form-data as loopj's SimpleMultipartEntity writes it: text fields to p, files to parts. */
	private static void parseMultipart(byte[] body, String ct, Map<String, String> p, List<Upload> parts) {
		String boundary = ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0 && pos + delim.length + 1 < body.length && body[pos + delim.length] != '-') {
			int start = pos + delim.length + 2; // after the boundary line's CRLF
			int next = indexOf(body, delim, start), headEnd = indexOf(body, "\r\n\r\n".getBytes(), start);
			if (next < 0 || headEnd < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = attr(head, "name"), fileName = attr(head, "filename");
			if (fileName == null) {
				p.put(name, new String(data, StandardCharsets.UTF_8));
			} else {
				Upload u = new Upload();
				u.name = name;
				u.fileName = fileName;
				u.data = data;
				u.contentType = guessType(fileName);
				for (String line : head.split("\r\n")) {
					if (line.toLowerCase().startsWith("content-type:") && !line.contains("octet-stream")) {
						u.contentType = line.substring(13).trim();
					}
				}
				parts.add(u);
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf("; " + key + "=\"");
		return i < 0 ? null : head.substring(i + key.length() + 4, head.indexOf('"', i + key.length() + 4));
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- actions

	/** The answer of one action (the fields its bean/proctocol/<action>Bean reads), or null if unknown. */
	private JSONObject act(String a, Map<String, String> p, List<Upload> parts, String base) {
		String phone = s(p, "userPhone"), uid = s(p, "userId"), did = s(p, "deviceId");
		User me = users.get(uid);
		switch (a) {
		// ----- account
		case "validateCode":
			return obj("userPhone", phone, "code", !isPhone(phone) ? 0 : userByPhone(phone) != null ? 3 : smsCode(registerCodes, phone));
		case "register_validateCode":
			return obj("userPhone", phone, "validateCode", s(p, "validateCode"),
					"code", userByPhone(phone) == null && codeOk(registerCodes, phone, s(p, "validateCode")) ? "1" : "0");
		case "register": {
			boolean ok = userByPhone(phone) == null && !s(p, "encodePassword").isEmpty()
					&& codeOk(registerCodes, phone, s(p, "validateCode"));
			if (ok) {
				registerCodes.remove(phone);
				addUser(phone, s(p, "encodePassword"), phone);
			}
			return obj("userPhone", phone, "code", ok ? "1" : "0");
		}
		case "login": {
			User u = userByPhone(phone);
			int code = phone.isEmpty() ? 0 : u == null ? 2 : !u.password.equals(s(p, "encodePassword")) ? 3 : 1;
			return obj("userPhone", phone, "code", code, "user", code == 1 ? userJson(u) : null);
		}
		case "forgetCode":
			return obj("userPhone", phone, "code", userByPhone(phone) == null ? 0 : smsCode(forgetCodes, phone));
		case "forget_validateCode": {
			boolean ok = userByPhone(phone) != null && codeOk(forgetCodes, phone, s(p, "validateCode"));
			if (ok) {
				forgetCodes.remove(phone);
				forgetVerified.put(phone, System.currentTimeMillis());
			}
			return obj("userPhone", phone, "code", ok ? 1 : 0);
		}
		case "forget": {
			User u = userByPhone(phone);
			Long at = forgetVerified.get(phone);
			boolean ok = u != null && !s(p, "encodePassword").isEmpty() && at != null && System.currentTimeMillis() - at < CODE_LIFE;
			if (ok) {
				u.password = s(p, "encodePassword");
				forgetVerified.remove(phone);
			}
			return obj("userPhone", phone, "code", ok ? 1 : 0);
		}
		case "user_updateValue": {
			String v = s(p, "value"), f = s(p, "field");
			boolean ok = me != null && f.matches("[1-5]");
			if (ok) {
				switch (f) {
				case "1": me.name = v; break;
				case "2": me.icon = v; break;
				case "3": me.sex = v; break;
				case "4": me.email = v; break;
				default: me.visible = v;
				}
			}
			return obj("userId", uid, "code", ok ? "1" : "0");
		}
		case "user_updatePassword": {
			boolean ok = me != null && me.password.equals(s(p, "encodePassword")) && !s(p, "newPassword").isEmpty();
			if (ok) {
				me.password = s(p, "newPassword");
			}
			return obj("userId", uid, "code", ok ? "1" : "0");
		}
		case "user_updateLocationRate": {
			boolean ok = me != null && s(p, "locationRate").matches("\\d+");
			if (ok) {
				me.locationRate = s(p, "locationRate");
			}
			return obj("userId", uid, "locationRate", s(p, "locationRate"), "code", ok ? 1 : 0);
		}
		case "serviceTel":
			return obj("userId", uid, "serviceTel", obj("serviceId", serviceTel[0], "tel", serviceTel[1], "remark", serviceTel[2]));
		case "point_userTotal":
			return obj("code", me == null ? 0 : 1, "point", me == null ? "0" : "" + me.points);
		// ----- uploads: kept in memory, served back by URL
		case "uploadImg":
		case "uploadImages":
		case "uploadRemind": {
			boolean ok = me != null && !parts.isEmpty();
			JSONArray urls = new JSONArray();
			String first = null;
			for (Upload u : ok ? parts : new ArrayList<Upload>()) {
				String id = next() + "-" + u.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
				files.put(id, u);
				urls.add(base + "file/" + id);
				first = first == null ? id : first;
			}
			JSONObject o = obj("userId", uid, "code", ok ? 1 : 0);
			if (a.equals("uploadImg")) {
				return o.fluentPut("mflag", s(p, "mflag")).fluentPut("url", ok ? urls.get(0) : null);
			}
			if (a.equals("uploadImages")) {
				return o.fluentPut("mflag", num(s(p, "mflag"), 0)).fluentPut("urlList", urls);
			}
			return o.fluentPut("mongoId", first);
		}
		// ----- devices and contacts
		case "device_queryUserDevice": {
			JSONArray list = new JSONArray();
			for (Binding b : bindings) {
				if (b.userId.equals(uid)) {
					list.add(listJson(b));
				}
			}
			return obj("userId", uid, "mflag", s(p, "mflag"), "code", me != null ? 1 : 0, "deviceList", list);
		}
		case "device_bindUserDevice":
			return obj("deviceNo", s(p, "deviceNo"), "userId", uid, "type", num(s(p, "type"), 0), "code", bind(me, s(p, "deviceNo")));
		case "device_deleteUserDevice": {
			Binding b = binding(s(p, "userDeviceId"));
			boolean ok = b != null && b.userId.equals(uid);
			if (ok) {
				bindings.remove(b);
				bindings.removeIf(r -> b.type.equals("2") && r.type.equals("2") && r.userId.equals(b.targetId) && r.targetId.equals(uid));
			}
			return obj("userId", uid, "userDeviceId", s(p, "userDeviceId"), "code", ok ? 1 : 0);
		}
		case "device_findBindedUserByDeviceId": {
			JSONArray list = new JSONArray();
			for (Binding b : bindings) {
				if (b.type.equals("1") && b.targetId.equals(did)) {
					list.add(userJson(users.get(b.userId)));
				}
			}
			return obj("deviceId", did, "userList", list);
		}
		case "device_queryDeviceInfo": {
			Target t = target(s(p, "type"), did);
			t = t != null ? t : target(s(p, "type"), uid);
			return obj("deviceId", did, "userId", uid, "type", s(p, "type"), "code", t == null ? 0 : 1, "device", t == null ? null : deviceJson(t));
		}
		case "device_setUpIsLocation": {
			Target t = target(s(p, "type"), s(p, "type").equals("1") ? did : uid);
			boolean ok = t != null && s(p, "isLocation").matches("[01]");
			if (ok) {
				t.isLocation = s(p, "isLocation");
			}
			return obj("code", ok ? 1 : 0);
		}
		case "device_setUpLocationRate": {
			Target t = target(s(p, "type"), did);
			boolean ok = t != null && s(p, "locationRate").matches("\\d+");
			if (ok) {
				t.locationRate = s(p, "locationRate");
			}
			return obj("deviceId", did, "code", ok ? 1 : 0, "locationRate", t == null ? s(p, "locationRate") : t.locationRate);
		}
		case "device_setUpResidentLocation": {
			Target t = target(s(p, "type"), did);
			boolean ok = t != null && s(p, "residentLocation").matches("-?[\\d.]+,-?[\\d.]+") && s(p, "residentRadius").matches("[\\d.]+");
			if (ok) {
				t.residentLocation = s(p, "residentLocation");
				t.residentRadius = s(p, "residentRadius");
			}
			return obj("code", ok ? 1 : 0);
		}
		case "device_updateRemark": {
			Binding b = binding(s(p, "userDeviceId"));
			boolean ok = b != null && b.userId.equals(uid);
			if (ok) {
				b.remark = s(p, "remark");
			}
			return obj("remark", s(p, "remark"), "code", ok ? 1 : 0);
		}
		case "device_updateDeviceIcon": {
			Device d = devices.get(did);
			User u = users.get(did); // a contact's picture as this list shows it
			if (d != null) {
				d.icon = s(p, "icon");
			} else if (u != null) {
				u.contactIcon = s(p, "icon");
			}
			return obj("icon", s(p, "icon"), "code", d != null || u != null ? 1 : 0);
		}
		case "device_updateRemarkDevice":
		case "device_updateVolume":
		case "device_updateEmergencyPhone":
		case "device_updateBatteryRemind": {
			Device d = devices.get(did);
			boolean ok = d != null && command(d, a, p);
			return obj("deviceId", did, "code", ok ? 1 : 0, "volume", a.equals("device_updateVolume") ? (d != null ? d.volume : s(p, "volume")) : null);
		}
		case "device_updateLEDState":
		case "device_updateShockState":
		case "device_updatePanicMode":
		case "device_updateGPSState":
		case "device_updateWiFiState":
		case "device_updateCloseLock": {
			Device d = devices.get(did);
			return obj("deviceId", did, "code", d != null && command(d, a, p) ? "1" : "0");
		}
		case "remoteShutdown": {
			Device d = deviceByNo(s(p, "imei"));
			String st = s(p, "state");
			boolean ok = d != null && st.matches("[012]");
			if (ok) {
				d.power = st.equals("2") ? "0" : st; // "0" on, "1" off; a restart ends powered on
			}
			return obj("imei", s(p, "imei"), "state", st, "code", ok ? "1" : "0");
		}
		case "device_chageAccompanyState": {
			String st = s(p, "accompanyState");
			Target t = devices.containsKey(did) ? devices.get(did) : users.get(did);
			String code;
			if (t == null || me == null || !isBoundTo(uid, t)
					|| (t instanceof Device && (((Device) t).power.equals("1") || expired((Device) t)))) {
				code = "2";
			} else if (st.equals("0")) {
				code = t.accompanyUser.isEmpty() || t.accompanyUser.equals(uid) ? "1" : "3";
				t.accompanyUser = code.equals("1") ? uid : t.accompanyUser;
			} else {
				code = st.equals("1") && t.accompanyUser.equals(uid) ? "1" : "0";
				t.accompanyUser = code.equals("1") ? "" : t.accompanyUser;
			}
			return obj("deviceId", did, "userId", uid, "accompanyState", st, "code", code);
		}
		// ----- positions: gps (since lastTime up to currTime), lastGps (newest), newGps (dateTime for durationTimep)
		case "gps":
		case "lastGps":
		case "newGps": {
			String type = s(p, "type").isEmpty() ? "1" : s(p, "type"), id = type.equals("1") ? did : uid;
			long from = num(s(p, a.equals("newGps") ? "dateTime" : "lastTime"), 0);
			long to = a.equals("newGps") ? from + num(s(p, "durationTimep"), 0) : num(s(p, "currTime"), Long.MAX_VALUE);
			JSONArray list = new JSONArray();
			Pos last = null;
			for (Pos g : positions) {
				if (g.type.equals(type) && g.targetId.equals(id)) {
					Travel t = travelOf(g.id); // newGps points carry their photos (Gps.travelId, coverUrl)
					if (g.time > from && g.time <= to && !a.equals("lastGps")) {
						list.add(a.equals("gps") || t == null ? posJson(g) : posJson(g).fluentPut("travelId", t.id).fluentPut("coverUrl", cover(t)));
					}
					last = last == null || g.time >= last.time ? g : last;
				}
			}
			if (a.equals("lastGps") && last != null) {
				list.add(posJson(last));
			}
			return obj("type", type, "userId", uid, "deviceId", did, a.equals("newGps") ? "list" : "gpsList", list);
		}
		// ----- reminders
		case "remind": {
			JSONArray list = new JSONArray();
			for (Remind r : reminds.values()) {
				boolean match = !did.isEmpty() ? r.deviceId.equals(did)
						: !s(p, "toUserId").isEmpty() ? r.toUserId.equals(s(p, "toUserId")) : r.userId.equals(uid);
				if (match && (s(p, "type").isEmpty() || r.type.equals(s(p, "type")))) {
					list.add(obj("remindId", r.id, "remindTitle", r.title, "remindTime", r.time, "remindUrl", r.url, "type", r.type,
							"userId", r.userId, "toUserId", r.toUserId, "deviceId", r.deviceId, "isRepeat", r.isRepeat,
							"isUse", r.isUse, "isRemind", "1", "createTime", r.createTime));
				}
			}
			return obj("userId", uid, "remindList", list);
		}
		case "remind_createRemind": {
			String voice = s(p, "mongoId");
			boolean ok = me != null && !s(p, "remindTime").isEmpty() && (voice.isEmpty() || files.containsKey(voice));
			Remind r = new Remind();
			if (ok) {
				r.id = next();
				r.userId = uid;
				r.type = s(p, "type");
				r.deviceId = did;
				r.toUserId = s(p, "toUserId");
				r.time = s(p, "remindTime");
				r.title = s(p, "remindTitle");
				r.isRepeat = s(p, "isRepeat").isEmpty() ? "0" : s(p, "isRepeat");
				r.url = voice.isEmpty() ? "" : base + "file/" + voice;
				reminds.put(r.id, r);
			}
			return obj("remindUrl", r.url, "userId", uid, "code", ok ? 1 : 0);
		}
		case "remind_updateIsUse": {
			Remind r = reminds.get(s(p, "remindId"));
			boolean ok = r != null && s(p, "isUse").matches("[01]");
			if (ok) {
				r.isUse = s(p, "isUse");
			}
			return obj("remindId", s(p, "remindId"), "isUse", s(p, "isUse"), "code", ok ? "1" : "0");
		}
		case "remind_deleteRemind":
			return obj("remindId", s(p, "remindId"), "code", reminds.remove(s(p, "remindId")) != null ? 1 : 0);
		// ----- advanced alarm (isSaveBattery "0", with a rate) and power save ("1")
		case "advance": {
			JSONArray data = new JSONArray(), save = new JSONArray();
			String motionOpen = "0", saveOpen = "0";
			for (Advance v : advances.values()) {
				if (v.deviceId.equals(did)) {
					boolean isSave = v.saveBattery.equals("1");
					(isSave ? save : data).add(obj("advancedId", v.id, "deviceId", v.deviceId, "rate", v.rate, "discribte", v.discribte,
							"startTime", v.start, "stopTime", v.stop, "isopen", v.isopen));
					motionOpen = !isSave && v.isopen.equals("1") ? "1" : motionOpen;
					saveOpen = isSave && v.isopen.equals("1") ? "1" : saveOpen;
				}
			}
			return obj("code", devices.containsKey(did) ? "1" : "0", "isMotionOpen", motionOpen, "isSaveOpen", saveOpen,
					"data", data, "saveData", save);
		}
		case "advance!insertAndUpdate": {
			Advance v = advances.get(s(p, "advancedId"));
			boolean ok = devices.containsKey(did) && me != null && !s(p, "startTime").isEmpty() && !s(p, "stopTime").isEmpty()
					&& (v == null ? s(p, "advancedId").isEmpty() : v.deviceId.equals(did));
			if (ok) {
				if (v == null) {
					v = new Advance();
					v.id = next();
					advances.put(v.id, v);
				}
				v.deviceId = did;
				v.userId = uid;
				v.start = s(p, "startTime");
				v.stop = s(p, "stopTime");
				v.saveBattery = s(p, "isSaveBattery").equals("1") ? "1" : "0";
				if (v.saveBattery.equals("0")) {
					v.rate = s(p, "rate");
					v.discribte = s(p, "discribte");
				}
				v.isopen = s(p, "isopen").equals("1") ? "1" : "0";
			}
			return obj("advancedId", ok ? v.id : null, "code", ok ? "1" : "0");
		}
		case "advance!makeAdvanceRate": {
			Advance v = advances.get(s(p, "advancedId"));
			boolean ok = v != null && s(p, "isopen").matches("[01]");
			if (ok) {
				v.isopen = s(p, "isopen");
			}
			return obj("code", ok ? "1" : "0");
		}
		case "advance!delRate":
			return obj("code", advances.remove(s(p, "advancedId")) != null ? "1" : "0");
		// ----- travel diary: pictures attached to a position (gpsId)
		case "travel_createTravel": {
			Travel t = travels.get(s(p, "travelId"));
			boolean ok = me != null && !s(p, "gpsId").isEmpty() && (t != null || s(p, "travelId").isEmpty());
			if (ok) {
				if (t == null) {
					t = new Travel();
					t.id = next();
					travels.put(t.id, t);
				}
				t.gpsId = s(p, "gpsId");
				t.userId = uid;
				t.deviceId = did;
				t.toUserId = s(p, "toUserId");
				t.content = s(p, "content");
				t.images.clear();
				for (String u : s(p, "imagesUrl").split(";")) {
					if (!u.isEmpty()) {
						t.images.add(u);
					}
				}
			}
			return obj("travelId", ok ? t.id : null, "coverUrl", ok ? cover(t) : null, "imagesUrl", ok ? String.join(";", t.images) : null,
					"gpsId", s(p, "gpsId"), "userId", uid, "deviceId", did, "code", ok ? "1" : "0");
		}
		case "travel": {
			Travel f = travelOf(s(p, "gpsId"));
			return obj("travel", f == null ? null : obj("travelId", f.id, "gpsId", f.gpsId, "deviceId", f.deviceId, "imageList", f.images,
					"coverUrl", cover(f), "content", f.content), "gpsId", s(p, "gpsId"), "code", f != null ? "1" : "0");
		}
		case "travel_deleteTravel": {
			Travel t = travels.get(s(p, "travelId"));
			boolean ok = t != null && t.userId.equals(uid);
			if (ok) {
				travels.remove(t.id);
			}
			return obj("travelId", s(p, "travelId"), "code", ok ? "1" : "0");
		}
		// ----- news (newest first; "-2" the carousel: all; else older than id), plans, orders, health
		case "newestDynamic": {
			String id = s(p, "id");
			long size = num(s(p, "pageSize"), 10), before = num(id, 0) > 0 ? num(id, 0) : Long.MAX_VALUE;
			JSONArray data = new JSONArray();
			for (int i = news.size() - 1; i >= 0 && (id.equals("-2") || data.size() < size); i--) {
				String[] n = news.get(i);
				if (Long.parseLong(n[0]) < before) {
					data.add(obj("id", n[0], "title", n[1], "titleImageUrl", n[2], "actionUrl", n[3]));
				}
			}
			return obj("id", id, "pageSize", s(p, "pageSize"), "data", data);
		}
		case "setMeal": {
			JSONArray list = new JSONArray();
			for (String[] m : meals) {
				list.add(obj("id", m[0], "duration", m[1], "price", m[2]));
			}
			return obj("setMealList", list);
		}
		case "pay_createOrder": {
			String[] m = meal(s(p, "setMealId"));
			Order r = new Order();
			if (m != null && devices.containsKey(did)) {
				r.num = "PJ" + System.currentTimeMillis() + next();
				r.deviceId = did;
				r.mealId = m[0];
				orders.put(r.num, r);
			}
			return obj("deviceId", did, "setMealId", s(p, "setMealId"), "orderNum", r.num,
					"result", r.num == null ? null : "out_trade_no=" + r.num + "&total_amount=" + m[2], "code", r.num == null ? 0 : 1);
		}
		case "health_queryDevices": {
			JSONArray list = new JSONArray();
			for (Binding b : bindings) {
				if (b.userId.equals(uid) && b.type.equals("1") && lastReport(b.targetId) != null) {
					list.add(deviceJson(devices.get(b.targetId)));
				}
			}
			return obj("code", me != null ? 1 : 0, "deviceList", list);
		}
		case "health_queryReportList": {
			long size = num(s(p, "pageSize"), 10), before = num(s(p, "id"), 0) > 0 ? num(s(p, "id"), 0) : Long.MAX_VALUE;
			JSONArray list = new JSONArray();
			for (int i = reports.size() - 1; i >= 0 && list.size() < size; i--) {
				String[] r = reports.get(i);
				if (r[1].equals(did) && Long.parseLong(r[0]) < before) {
					list.add(obj("reportTime", format(Long.parseLong(r[2])), "reportID", r[0]));
				}
			}
			return obj("code", devices.containsKey(did) ? 1 : 0, "reportList", list, "reportUrl", base + "healthReport.action?reportID=");
		}
		default:
			return null;
		}
	}

	/** Bind codes: 1 ok, 2 no such device, 3 phone not registered, 4 bound by someone else, 5 first (free) bind, 6 already bound. */
	private int bind(User me, String no) {
		Device d = deviceByNo(no);
		if (me == null || no.isEmpty()) {
			return 2;
		}
		if (d != null) {
			for (Binding b : bindings) {
				if (b.type.equals("1") && b.targetId.equals(d.id)) {
					return b.userId.equals(me.id) ? 6 : 4;
				}
			}
			boolean first = d.validityPeriod.isEmpty(); // the first bind starts a free year of service
			d.validityPeriod = first ? "" + (System.currentTimeMillis() + YEAR) : d.validityPeriod;
			addBinding(me.id, "1", d.id);
			return first ? 5 : 1;
		}
		User other = userByPhone(no);
		if (other == null) {
			return isPhone(no) ? 3 : 2;
		}
		if (other == me || isBoundTo(me.id, other)) {
			return 6;
		}
		addBinding(me.id, "2", other.id); // contacts see each other
		addBinding(other.id, "2", me.id);
		return 1;
	}

	/** Stores one device command; false when the value is not one the app sends. */
	private static boolean command(Device d, String a, Map<String, String> p) {
		String v;
		switch (a) {
		case "device_updateRemarkDevice": d.remark = s(p, "remark"); return true;
		case "device_updateEmergencyPhone": d.emergencyPhone = s(p, "emergencyPhone"); return true;
		case "device_updateVolume":
			v = s(p, "volume");
			if (!v.matches("\\d{1,3}") || Integer.parseInt(v) > 100) {
				return false;
			}
			d.volume = v;
			return true;
		case "device_updatePanicMode":
			v = s(p, "panicMode");
			if (!v.matches("[12]")) {
				return false;
			}
			d.panicMode = v;
			return true;
		case "device_updateBatteryRemind": v = s(p, "batteryRemind"); break;
		case "device_updateLEDState": v = s(p, "ledState"); break;
		case "device_updateShockState": v = s(p, "shockState"); break;
		case "device_updateGPSState": v = s(p, "gpsState"); break;
		case "device_updateWiFiState": v = s(p, "wifiState"); break;
		default: v = s(p, "lockState");
		}
		if (!v.matches("[01]")) {
			return false;
		}
		switch (a) {
		case "device_updateBatteryRemind": d.batteryRemind = v; break;
		case "device_updateLEDState": d.ledState = v; break;
		case "device_updateShockState": d.shockState = v; break;
		case "device_updateGPSState": d.gpsState = v; break;
		case "device_updateWiFiState": d.wifiState = v; break;
		default: d.closeLock = v;
		}
		return true;
	}

	// ---------------------------------------------------------------- JSON of the beans the app decodes

	/** A JSON object from key, value pairs; null values are left out. */
	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] != null) {
				o.put((String) kv[i], kv[i + 1]);
			}
		}
		return o;
	}

	/** UserBean. */
	private static JSONObject userJson(User u) {
		return obj("userId", u.id, "userPhone", u.phone, "userName", u.name, "icon", u.icon, "sex", u.sex, "email", u.email,
				"qrcode", u.phone, "visible", u.visible, "createTime", u.createTime, "locationRate", u.locationRate);
	}

	/** UserDeviceBean: one row of the user's list (type "1" device, "2" contact). */
	private JSONObject listJson(Binding b) {
		JSONObject j = obj("userDeviceId", b.id, "type", b.type, "createTime", b.createTime);
		if (b.type.equals("1")) {
			Device d = devices.get(b.targetId);
			return j.fluentPutAll(obj("deviceId", d.id, "imei", d.imei, "toUserId", b.userId, "locationRate", d.locationRate,
					"gpsState", d.gpsState, "wifiState", d.wifiState, "deviceVersion", d.version, "volume", d.volume,
					"shockState", d.shockState, "userName", d.remark, "phone", d.phone, "remark", d.remark, "deviceIcon", d.icon,
					"validityPeriod", d.validityPeriod));
		}
		User u = users.get(b.targetId);
		return j.fluentPutAll(obj("deviceId", "", "imei", "", "toUserId", u.id, "locationRate", u.locationRate, "userName", u.name,
				"phone", u.phone, "remark", b.remark.isEmpty() ? u.name : b.remark,
				"deviceIcon", u.contactIcon.isEmpty() ? u.icon : u.contactIcon, "validityPeriod", ""));
	}

	/** DeviceBean, as device_queryDeviceInfo and health_queryDevices answer it; "state" 1 = online. */
	private JSONObject deviceJson(Target t) {
		JSONObject j = obj("deviceId", t.id, "type", t.type, "createTime", t.createTime, "isLocation", t.isLocation,
				"locationRate", t.locationRate, "residentLocation", t.residentLocation, "residentRadius", t.residentRadius);
		if (t instanceof User) {
			User u = (User) t;
			return j.fluentPutAll(obj("imei", "", "userId", u.id, "icon", u.contactIcon.isEmpty() ? u.icon : u.contactIcon,
					"phone", u.phone, "version", "", "state", "1", "emergencyPhone", "", "visibel", u.visible.equals("1") ? "0" : "1",
					"remark", u.name, "validityPeriod", ""));
		}
		Device d = (Device) t;
		String owner = "";
		for (Binding b : bindings) {
			owner = b.type.equals("1") && b.targetId.equals(d.id) ? b.userId : owner;
		}
		String[] r = lastReport(d.id);
		return j.fluentPutAll(obj("imei", d.imei, "userId", owner, "icon", d.icon, "phone", d.phone, "version", d.version,
				"state", d.power.equals("1") ? "0" : "1", "wifiState", d.wifiState, "gpsState", d.gpsState,
				"emergencyPhone", d.emergencyPhone, "volume", d.volume, "shockState", d.shockState, "ledState", d.ledState,
				"closeLock", d.closeLock, "batteryRemind", d.batteryRemind, "panicMode", d.panicMode, "visibel", "0",
				"remark", d.remark, "validityPeriod", d.validityPeriod, "healthLastUpdateTime", r == null ? "" : format(Long.parseLong(r[2]))));
	}

	/** PositionBean; its type is the target type ("1"/"2"), which is what MyDatabase's position readers match. */
	private static JSONObject posJson(Pos g) {
		return obj("id", g.id, "lng", g.lng, "lat", g.lat, "sendTime", "" + g.time, "deviceId", g.type.equals("1") ? g.targetId : "",
				"userId", g.type.equals("2") ? g.targetId : "", "battery", g.battery, "signalStrength", g.signal, "type", g.type);
	}

	private synchronized String healthReport(String id) {
		for (String[] r : reports) {
			if (r[0].equals(id)) {
				return "<html><body><h3>健康报告 " + r[0] + "</h3><p>设备 " + r[1] + "，" + format(Long.parseLong(r[2])) + "</p></body></html>";
			}
		}
		return "<html><body>无此报告</body></html>";
	}

	// ---------------------------------------------------------------- helpers

	/** Sends a new code unless one went out less than a minute ago: 1 sent, 2 too frequent. */
	private int smsCode(Map<String, Code> codes, String phone) {
		Code c = codes.get(phone);
		long now = System.currentTimeMillis();
		if (c != null && now - c.sent < CODE_GAP) {
			return 2;
		}
		c = new Code();
		c.code = String.format("%06d", random.nextInt(1000000));
		c.sent = now;
		codes.put(phone, c);
		lastCodes.put(phone, c.code);
		System.out.println("SMS to " + phone + ": " + c.code);
		return 1;
	}

	private static boolean codeOk(Map<String, Code> codes, String phone, String code) {
		Code c = codes.get(phone);
		return c != null && c.code.equals(code) && System.currentTimeMillis() - c.sent < CODE_LIFE;
	}

	private void addPos(String type, String id, double lng, double lat, long time, int battery, int signal) {
		Pos g = new Pos();
		g.id = next();
		g.type = type;
		g.targetId = id;
		g.lng = String.format(Locale.ROOT, "%.6f", lng);
		g.lat = String.format(Locale.ROOT, "%.6f", lat);
		g.time = time;
		g.battery = String.format(Locale.ROOT, "%.2f", (double) battery);
		g.signal = "" + signal;
		positions.add(g);
	}

	private void addBinding(String uid, String type, String targetId) {
		Binding b = new Binding();
		b.id = next();
		b.userId = uid;
		b.type = type;
		b.targetId = targetId;
		bindings.add(b);
	}

	private Binding binding(String id) {
		for (Binding b : bindings) {
			if (b.id.equals(id)) {
				return b;
			}
		}
		return null;
	}

	private boolean isBoundTo(String uid, Target t) {
		for (Binding b : bindings) {
			if (b.userId.equals(uid) && b.type.equals(t.type) && b.targetId.equals(t.id)) {
				return true;
			}
		}
		return false;
	}

	private Target target(String type, String id) {
		return type.equals("1") ? devices.get(id) : type.equals("2") ? users.get(id) : null;
	}

	private User userByPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	/** A device by what a user may type or scan: its id, IMEI or SIM phone. */
	private Device deviceByNo(String no) {
		for (Device d : devices.values()) {
			if (d.id.equals(no) || no.equals(d.imei) || no.equals(d.phone)) {
				return d;
			}
		}
		return null;
	}

	private String[] lastReport(String deviceId) {
		String[] last = null;
		for (String[] r : reports) {
			last = r[1].equals(deviceId) && (last == null || Long.parseLong(r[2]) >= Long.parseLong(last[2])) ? r : last;
		}
		return last;
	}

	private String[] meal(String id) {
		for (String[] m : meals) {
			if (m[0].equals(id)) {
				return m;
			}
		}
		return null;
	}

	private Travel travelOf(String gpsId) {
		Travel f = null;
		for (Travel t : travels.values()) {
			f = t.gpsId.equals(gpsId) ? t : f;
		}
		return f;
	}

	private static String cover(Travel t) {
		return t.images.isEmpty() ? "" : t.images.get(0);
	}

	private static boolean expired(Device d) {
		return !d.validityPeriod.isEmpty() && num(d.validityPeriod, 0) < System.currentTimeMillis();
	}

	private String next() {
		return "" + (++seq);
	}

	private static String s(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v;
	}

	private static boolean isPhone(String s) {
		return s.matches("1\\d{10}");
	}

	private static long num(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static String guessType(String name) {
		String n = name.toLowerCase();
		return n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : n.endsWith(".png") ? "image/png"
				: n.endsWith(".amr") ? "audio/amr" : "application/octet-stream";
	}

	static String format(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}

	/** Starts on 8080 (or the port given) with one demo device, until the process is stopped. */
	public static void main(String[] args) throws IOException {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		s.addDevice("100001", "860000000000001", "13900000001", "2");
		s.addPosition("100001", 116.397128, 39.916527, System.currentTimeMillis() - 60000, 85);
		System.out.println("[server] demo device 100001 (IMEI 860000000000001, SIM 13900000001)");
	}
}
