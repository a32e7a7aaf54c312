/*
 * Connects the app to its HTTP server: each send method builds form fields or a query string for
 * one server action under URL and passes it to the SenderHttp singleton, and each matching public
 * onRecv method decodes the reply through ProtocolWrapper. The decoded reply is then stored in
 * MyDatabase or STContext, or posted as an event on the default EventBus. Replies arrive in
 * onSuccess, which turns the action name into an onRecv method name and calls that method by
 * reflection, so receiver names and signatures must match action names exactly. Transport failures
 * and exceptions thrown while handling a reply both end in onFailure. onNetworkConnect registers
 * this manager with the sender and starts a five-minute heartbeat that asks for the latest
 * position of every cached device.
 */
package com.dralatro.parenjoy.service;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.UserDeviceBean;
import com.dralatro.parenjoy.bean.event.AdvanceDelRateEvent;
import com.dralatro.parenjoy.bean.event.AdvanceEvent;
import com.dralatro.parenjoy.bean.event.AdvanceMakeAdvanceRateEvent;
import com.dralatro.parenjoy.bean.event.AdvanceUpdateEvent;
import com.dralatro.parenjoy.bean.event.BindDeviceEvent;
import com.dralatro.parenjoy.bean.event.DeviceChageAccompanyStateEvent;
import com.dralatro.parenjoy.bean.event.DeviceDeleteUserDeviceEvent;
import com.dralatro.parenjoy.bean.event.DeviceFindBindedUserByDeviceIdEvent;
import com.dralatro.parenjoy.bean.event.DeviceInfoEvent;
import com.dralatro.parenjoy.bean.event.DeviceListEvent;
import com.dralatro.parenjoy.bean.event.DeviceSetIsLocationEvent;
import com.dralatro.parenjoy.bean.event.DeviceSetUpLocationRateEvent;
import com.dralatro.parenjoy.bean.event.DeviceSetUpResidentLocationEvent;
import com.dralatro.parenjoy.bean.event.DeviceUdpateRemarkEvent;
import com.dralatro.parenjoy.bean.event.DeviceUpdateBatteryRemindEvent;
import com.dralatro.parenjoy.bean.event.DeviceUpdateCloseLockEvent;
import com.dralatro.parenjoy.bean.event.DeviceUpdateDeviceIconEvent;
import com.dralatro.parenjoy.bean.event.DeviceUpdateEmergencyPhoneEvent;
import com.dralatro.parenjoy.bean.event.DeviceUpdateGPSStateEvent;
import com.dralatro.parenjoy.bean.event.DeviceUpdateLEDStateEvent;
import com.dralatro.parenjoy.bean.event.DeviceUpdatePanicModeEvent;
import com.dralatro.parenjoy.bean.event.DeviceUpdateRemarkDeviceEvent;
import com.dralatro.parenjoy.bean.event.DeviceUpdateShockStateEvent;
import com.dralatro.parenjoy.bean.event.DeviceUpdateVolumeEvent;
import com.dralatro.parenjoy.bean.event.DeviceUpdateWiFiStateEvent;
import com.dralatro.parenjoy.bean.event.ForgetCodeEvent;
import com.dralatro.parenjoy.bean.event.ForgetEvent;
import com.dralatro.parenjoy.bean.event.ForgetValidateCodeEvent;
import com.dralatro.parenjoy.bean.event.Health_QueryReportListEvent;
import com.dralatro.parenjoy.bean.event.Health_getDevicesEvent;
import com.dralatro.parenjoy.bean.event.LoginEvent;
import com.dralatro.parenjoy.bean.event.NewDynamicEvent;
import com.dralatro.parenjoy.bean.event.NewGpsEvent;
import com.dralatro.parenjoy.bean.event.PayCreateOrderEvent;
import com.dralatro.parenjoy.bean.event.PointUserTotalEvent;
import com.dralatro.parenjoy.bean.event.RegisterCodeEvent;
import com.dralatro.parenjoy.bean.event.RegisterEvent;
import com.dralatro.parenjoy.bean.event.RemindCreateEvent;
import com.dralatro.parenjoy.bean.event.RemindDeleteRemindEvent;
import com.dralatro.parenjoy.bean.event.RemindListEvent;
import com.dralatro.parenjoy.bean.event.RemindUpdateIsUseEvent;
import com.dralatro.parenjoy.bean.event.RemoteShutdownEvent;
import com.dralatro.parenjoy.bean.event.SetMealEvent;
import com.dralatro.parenjoy.bean.event.TravelCreateTravelEvent;
import com.dralatro.parenjoy.bean.event.TravelDeleteTravelEvent;
import com.dralatro.parenjoy.bean.event.TravelEvent;
import com.dralatro.parenjoy.bean.event.UpLoadImagesEvent;
import com.dralatro.parenjoy.bean.event.UploadImgEvent;
import com.dralatro.parenjoy.bean.event.UploadRemindEvent;
import com.dralatro.parenjoy.bean.event.UserUpdateEvent;
import com.dralatro.parenjoy.bean.event.UserUpdateLocationRateEvent;
import com.dralatro.parenjoy.bean.event.UserUpdatePassEvent;
import com.dralatro.parenjoy.bean.event.ValidateCodeEvent;
import com.dralatro.parenjoy.bean.proctocol.advanceBean;
import com.dralatro.parenjoy.bean.proctocol.advance_delRateBean;
import com.dralatro.parenjoy.bean.proctocol.advance_insertAndUpdateBean;
import com.dralatro.parenjoy.bean.proctocol.advance_makeAdvanceRateBean;
import com.dralatro.parenjoy.bean.proctocol.device_bindUserDeviceBean;
import com.dralatro.parenjoy.bean.proctocol.device_chageAccompanyStateBean;
import com.dralatro.parenjoy.bean.proctocol.device_deleteUserDeviceBean;
import com.dralatro.parenjoy.bean.proctocol.device_findBindedUserByDeviceIdBean;
import com.dralatro.parenjoy.bean.proctocol.device_queryDeviceInfoBean;
import com.dralatro.parenjoy.bean.proctocol.device_queryUserDeviceBean;
import com.dralatro.parenjoy.bean.proctocol.device_setUpIsLocationBean;
import com.dralatro.parenjoy.bean.proctocol.device_setUpLocationRateBean;
import com.dralatro.parenjoy.bean.proctocol.device_setUpResidentLocationBean;
import com.dralatro.parenjoy.bean.proctocol.device_updateBatteryRemindBean;
import com.dralatro.parenjoy.bean.proctocol.device_updateCloseLockBean;
import com.dralatro.parenjoy.bean.proctocol.device_updateDeviceIconBean;
import com.dralatro.parenjoy.bean.proctocol.device_updateEmergencyPhoneBean;
import com.dralatro.parenjoy.bean.proctocol.device_updateGPSStateBean;
import com.dralatro.parenjoy.bean.proctocol.device_updateLEDStateBean;
import com.dralatro.parenjoy.bean.proctocol.device_updatePanicModeBean;
import com.dralatro.parenjoy.bean.proctocol.device_updateRemarkBean;
import com.dralatro.parenjoy.bean.proctocol.device_updateRemarkDeviceBean;
import com.dralatro.parenjoy.bean.proctocol.device_updateShockStateBean;
import com.dralatro.parenjoy.bean.proctocol.device_updateVolumeBean;
import com.dralatro.parenjoy.bean.proctocol.device_updateWiFiStateBean;
import com.dralatro.parenjoy.bean.proctocol.forgetBean;
import com.dralatro.parenjoy.bean.proctocol.forgetCodeBean;
import com.dralatro.parenjoy.bean.proctocol.forget_validateCodeBean;
import com.dralatro.parenjoy.bean.proctocol.gpsBean;
import com.dralatro.parenjoy.bean.proctocol.health_queryDevicesBean;
import com.dralatro.parenjoy.bean.proctocol.health_queryReportListBean;
import com.dralatro.parenjoy.bean.proctocol.lastGpsBean;
import com.dralatro.parenjoy.bean.proctocol.loginBean;
import com.dralatro.parenjoy.bean.proctocol.newGpsBean;
import com.dralatro.parenjoy.bean.proctocol.newestDynamicBean;
import com.dralatro.parenjoy.bean.proctocol.pay_createOrderBean;
import com.dralatro.parenjoy.bean.proctocol.point_userTotalBean;
import com.dralatro.parenjoy.bean.proctocol.registerBean;
import com.dralatro.parenjoy.bean.proctocol.register_validateCodeBean;
import com.dralatro.parenjoy.bean.proctocol.remindBean;
import com.dralatro.parenjoy.bean.proctocol.remind_createRemindBean;
import com.dralatro.parenjoy.bean.proctocol.remind_deleteRemindBean;
import com.dralatro.parenjoy.bean.proctocol.remind_updateIsUseBean;
import com.dralatro.parenjoy.bean.proctocol.remoteShutdownBean;
import com.dralatro.parenjoy.bean.proctocol.serviceTelBean;
import com.dralatro.parenjoy.bean.proctocol.setMealBean;
import com.dralatro.parenjoy.bean.proctocol.travelBean;
import com.dralatro.parenjoy.bean.proctocol.travel_createTravelBean;
import com.dralatro.parenjoy.bean.proctocol.travel_deleteTravelBean;
import com.dralatro.parenjoy.bean.proctocol.uploadImagesBean;
import com.dralatro.parenjoy.bean.proctocol.uploadImgBean;
import com.dralatro.parenjoy.bean.proctocol.uploadRemindBean;
import com.dralatro.parenjoy.bean.proctocol.user_updateLocationRateBean;
import com.dralatro.parenjoy.bean.proctocol.user_updatePasswordBean;
import com.dralatro.parenjoy.bean.proctocol.user_updateValueBean;
import com.dralatro.parenjoy.bean.proctocol.validateCodeBean;
import com.dralatro.parenjoy.utils.AppContext;
import com.dralatro.parenjoy.utils.MyDatabase;
import com.dralatro.parenjoy.utils.STContext;
import com.dralatro.parenjoy.view.ProcessDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Implements OnHttpJsonListener so that SenderHttp can report results back; onNetworkConnect hands
 * this same singleton to sender.init as the listener.
 */
public class BusinessManager implements OnHttpJsonListener {

	/**
	 * These two values are written into STContext.netWorkConnect by onNetworkConnect and
	 * onNetworkDisconnect.
	 */
	public static final int NOT_CONNECT = 0;
	public static final int CONNECT = 1;

	/**
	 * Created lazily by getInst. The constructor is private, so every caller shares this one
	 * instance, its sender and its heartbeat handler.
	 */
	private static BusinessManager manager = null;
	private SenderHttp sender;
	/**
	 * Passed to ProtocolWrapper.setProtoclBase together with the bean package. The constructor
	 * sets it to an empty array and nothing in this class changes it.
	 */
	private String[] extendProctocol;

	/**
	 * Base of every endpoint: each send method appends "/<action>.action", for example URL +
	 * "/login.action". The host comes from AppContext.SERVER_HOST and the port is fixed at 8080.
	 * This is an instance field, so callers read it through the singleton.
	 */
	public final String URL = "http://" + AppContext.SERVER_HOST + ":8080/ParenjoyServerHttp";

	private BusinessManager(){
		sender = SenderHttp.getInst();
		extendProctocol = new String[] {};
	}
	
	/**
	 * Returns the shared instance and creates it on the first call. Creation also fetches
	 * SenderHttp.getInst(), so the sender exists once this returns.
	 */
	public static BusinessManager getInst(){
		if(manager == null){
			manager = new BusinessManager();
		}
		return manager;
	}


	/**
	 * Runs when connectivity comes up. It marks STContext as connected, points ProtocolWrapper at
	 * the bean package imported above, and registers this singleton as the sender's listener so
	 * replies reach onSuccess and onFailure. It then starts the heartbeat. A repeated call runs
	 * all four steps again, and startHeartBeep keeps a single heartbeat pending.
	 */
	public void onNetworkConnect(){
		STContext.getInst().netWorkConnect = CONNECT;
		ProtocolWrapper.setProtoclBase("com.dralatro.parenjoy.bean.proctocol", extendProctocol);
		sender.init(getInst());
		startHeartBeep();
	}

	/**
	 * Undoes onNetworkConnect: it cancels the pending heartbeat, shows the no-network toast and
	 * marks STContext as disconnected. It also works before any connect, because stopHeartBeep
	 * checks for a null handler.
	 */
	public void onNetworkDisconnect(){
		stopHeartBeep();
		AppContext.getInst().showToast(R.string.no_network);
		STContext.getInst().netWorkConnect = NOT_CONNECT;
	}

	/**
	 * Created by the first startHeartBeep with the calling thread's Looper, so every heartbeat and
	 * its sendGps call run on that thread.
	 */
	private Handler heartHandler; // 心跳：startHeartBeep 发出（每5分钟一次），stopHeartBeep 撤回
	/**
	 * Reschedules itself: each run sends lastGps requests for the cached devices and then posts
	 * itself again 300000 ms (5 * 60 * 1000) later. It keeps repeating until stopHeartBeep removes
	 * it from the handler.
	 */
	private final Runnable heartBeep = new Runnable() {
		public void run() {
			sendGps();
			heartHandler.postDelayed(this, 5 * 60 * 1000);
		}
	};

	/**
	 * 启动心跳
	 */
	public void startHeartBeep(){
		// new Handler() with no argument binds to the current thread's Looper, so the first call
		// must come from a thread that has one, such as the main thread. Later calls reuse that
		// handler whichever thread they come from.
		if (heartHandler == null) {
			heartHandler = new Handler();
		}
		heartHandler.removeCallbacks(heartBeep); // 再次连网时不叠加第二个心跳
		// The first heartbeat fires five minutes after connecting, not immediately.
		heartHandler.postDelayed(heartBeep, 5 * 60 * 1000);
	}

	public void stopHeartBeep(){
		// The null check covers a disconnect that arrives before any startHeartBeep.
		if (heartHandler != null) {
			heartHandler.removeCallbacks(heartBeep);
		}
	}

	/**
	 * Heartbeat body: for every device cached in MyDatabase, it asks lastGps for the latest
	 * position with refreshFlag "0", sending both deviceId and toUserId whatever the type. An
	 * empty cache sends nothing. This no-argument form differs from the sendGps(RequestParams)
	 * overload, which posts to gps.action.
	 */
	public void sendGps(){
		List<UserDeviceBean> deviceList = MyDatabase.getInst().getDeviceList();
		for(UserDeviceBean bean : deviceList){
			sendLastGps(bean.deviceId, bean.toUserId, bean.type, "0");
		}
	}

	//发送登录
	public void sendLogin(loginBean login) {
		// Sends the phone number and the encodePassword value as form fields. The reply is handled
		// by onRecvlogin.
		RequestParams params = new RequestParams();
		params.put("userPhone", login.userPhone);
		params.put("encodePassword", login.encodePassword);
		String url = URL + "/login.action";
		sender.postDefaultJson(url, params);

	}
	//返回登录
	public void onRecvlogin(BaseProtocol bp) {
		// Only a reply with code 1 touches storage: the stored user is deleted first and
		// login.user is saved in its place. The LoginEvent is posted for every code, so
		// subscribers must check the code themselves.
		loginBean login = (loginBean) ProtocolWrapper.decode(bp);
		if(login.code == 1){
			MyDatabase.getInst().deleteUser();
			MyDatabase.getInst().saveUser(login.user);
		}

		EventBus.getDefault().post(new LoginEvent(login.code, login.user));
	}

	//发送注册
	public void sendRegister(registerBean register) {
		// The registration request carries phone, password and validation code together; the
		// validation code is obtained and checked through sendRegister_code beforehand.
		RequestParams params = new RequestParams();
		params.put("userPhone", register.userPhone);
		params.put("encodePassword", register.encodePassword);
		params.put("validateCode", register.validateCode);
		String url = URL + "/register.action";
		sender.postDefaultJson(url, params);
	}

	//返回注册
	public void onRecvregister(BaseProtocol bp) {
		// The registration and validation-code receivers only forward the server's code in an
		// event. Nothing is stored locally.
		registerBean bean = (registerBean) ProtocolWrapper.decode(bp);

		EventBus.getDefault().post(new RegisterEvent(bean.code));
	}

	//返回验证码
	public void onRecvregister_validateCode(BaseProtocol bp) {
		register_validateCodeBean bean = (register_validateCodeBean) ProtocolWrapper.decode(bp);

		EventBus.getDefault().post(new RegisterCodeEvent(bean.code));
	}
	//发送验证码
	public void sendRegister_code(register_validateCodeBean register){
		// Posts the phone and the code the user entered to register_validateCode. The reply goes
		// to onRecvregister_validateCode, which forwards only the code.
		RequestParams params = new RequestParams();
		params.put("userPhone", register.userPhone);
		params.put("validateCode", register.validateCode);
		String url = URL + "/register_validateCode.action";
		sender.postDefaultJson(url, params);
	}

	//发送device_queryUserDevice
	public void sendDevice_queryUserDevice(device_queryUserDeviceBean bean) {
		// Query-string values are concatenated without URL encoding, so userId and mflag must
		// already be URL-safe. The receiver for this action is onRecvdevice_queryUserDevice, which
		// also sends one gps request per returned device.
		String url = URL + "/device_queryUserDevice.action?userId=" + bean.userId + "&mflag=" + bean.mflag;
		sender.getDefaultJson(url, null);
	}

	//发送device_queryUserDeviceTwo
	public void sendDevice_queryUserDeviceTwo(device_queryUserDeviceBean bean) {
		// Sends the same request as sendDevice_queryUserDevice, but through sender.syncGet instead
		// of getDefaultJson.
		String url = URL + "/device_queryUserDevice.action?userId=" + bean.userId + "&mflag=" + bean.mflag;
		sender.syncGet(url, null);
	}

	//返回device_queryUserDevice
	public void onRecvdevice_queryUserDevice(BaseProtocol bp) {
		// Reconciles the local device cache with the server's list in three steps (prune, save,
		// request positions). The order matters: pruning reads the old cache before saveDevice
		// writes the new list.
		device_queryUserDeviceBean device = (device_queryUserDeviceBean) ProtocolWrapper.decode(bp);

		//删除多余的
		List<UserDeviceBean> oldList = MyDatabase.getInst().getDeviceList();
		for(UserDeviceBean old : oldList){
			int count = 0;
			for(UserDeviceBean newBean : device.deviceList){
				if(old.phone.equals(newBean.phone)){
					count++;
				}
			}

			if(count == 0){
				MyDatabase.getInst().deleteDevice(old.type, TextUtils.equals("1", old.type) ? old.deviceId : old.toUserId);
			}
		}

		//保存
		MyDatabase.getInst().saveDevice(device.deviceList);

		//查询位置
		for(UserDeviceBean bean : device.deviceList){
			RequestParams params = new RequestParams();
			if(TextUtils.equals("1",bean.type)){
				params.put("deviceId", bean.deviceId);
			}else{
				params.put("userId", bean.toUserId);
			}
			params.put("type", bean.type);
			String time = MyDatabase.getInst().getPositeonLastTime(bean.type, TextUtils.equals(bean.type, "2") ? bean.toUserId : bean.deviceId);
			// When no position time is stored for this device, lastTime goes out as "0" instead of
			// an empty value.
			if(TextUtils.isEmpty(time)){
				params.put("lastTime", "0");
			}else{
				params.put("lastTime", time);
			}
			params.put("currTime", System.currentTimeMillis());
			params.put("IsRefresh", "0");

			sendGps(params);
		}
	}

	//发送device_bindUserDevice
	public void sendDevice_bindUserDevice(device_bindUserDeviceBean bean){
		// Form POST with the binding type, the device number and the user. The receiver copies the
		// returned deviceNo into BindDeviceEvent, so listeners can tell which device the code
		// refers to.
		String url = URL + "/device_bindUserDevice.action";
		RequestParams params = new RequestParams();
		params.put("type",bean.type);
		params.put("deviceNo",bean.deviceNo);
		params.put("userId",bean.userId);
		sender.postDefaultJson(url, params);
	}

	//返回device_bindUserDevice
	public void onRecvdevice_bindUserDevice(BaseProtocol bp){
		device_bindUserDeviceBean device = (device_bindUserDeviceBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new BindDeviceEvent(device.code, device.deviceNo));
	}

	//发送user_updateValue
	public void sendUser_updateValue(user_updateValueBean bean){
		// Updates one user field per request, named by field and carrying value. UserUpdateEvent
		// carries only the server code, not the new value.
		RequestParams params = new RequestParams();
		params.put("field", bean.field);
		params.put("value", bean.value);
		params.put("userId", bean.userId);
		String url = URL + "/user_updateValue.action";
		sender.postDefaultJson(url, params);
	}

	//返回user_updateValue
	public void onRecvuser_updateValue(BaseProtocol bp){
		user_updateValueBean bean = (user_updateValueBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new UserUpdateEvent(bean.code));
	}

	//user_updatePassword
	public void sendUserUpdatePassword(user_updatePasswordBean bean){
		// Sends the current encodePassword and the newPassword in the same request; the reply
		// carries only a code.
		RequestParams params = new RequestParams();
		params.put("userId", bean.userId);
		params.put("encodePassword", bean.encodePassword);
		params.put("newPassword", bean.newPassword);
		String url = URL + "/user_updatePassword.action";
		sender.postDefaultJson(url, params);
	}

	//返回user_updatePassword
	public void onRecvuser_updatePassword(BaseProtocol bp){
		user_updatePasswordBean bean = (user_updatePasswordBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new UserUpdatePassEvent(bean.code));
	}

	//发送device_setUpIsLocation
	public void sendDeviceSetUpIsLocation(device_setUpIsLocationBean bean) {
		// Turns location on or off for one device of a user; the receiver forwards only the code.
		RequestParams params = new RequestParams();
		params.put("userId", bean.userId);
		params.put("deviceId", bean.deviceId);
		params.put("type", bean.type);
		params.put("isLocation", bean.isLocation);
		String url = URL + "/device_setUpIsLocation.action";
		sender.postDefaultJson(url, params);
	}

	//返回device_setUpIsLocation
	public void onRecvdevice_setUpIsLocation(BaseProtocol bp){
		device_setUpIsLocationBean bean = (device_setUpIsLocationBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new DeviceSetIsLocationEvent(bean.code));
	}

	//device_setUpLocationRate
	public void sendDeviceSetUpLocationRate(device_setUpLocationRateBean bean) {
		// Unlike the neighbouring setters, this one goes through getDefaultJson with params rather
		// than postDefaultJson. The receiver passes the locationRate echoed in the reply into
		// DeviceSetUpLocationRateEvent.
		RequestParams params = new RequestParams();
		params.put("type", bean.type);
		params.put("userId", bean.userId);
		params.put("deviceId", bean.deviceId);
		params.put("locationRate", bean.locationRate);
		String url = URL + "/device_setUpLocationRate.action";
		sender.getDefaultJson(url, params);
	}

	//返回device_setUpLocationRate
	public void onRecvdevice_setUpLocationRate(BaseProtocol bp){
		device_setUpLocationRateBean bean = (device_setUpLocationRateBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new DeviceSetUpLocationRateEvent(bean.code, bean.locationRate));
	}

	//发送device_setUpResidentLocation
	public void sendDeviceSetUpResidentLocation(device_setUpResidentLocationBean bean){
		// selfId comes from the current STContext user rather than from the bean, so a user must
		// be present there before calling. The bean supplies type, deviceId, the resident location
		// and its radius.
		RequestParams params = new RequestParams();
		params.put("type", bean.type);
		params.put("deviceId", bean.deviceId);
		params.put("selfId", STContext.getInst().getUser().getUserId());
		params.put("residentLocation", bean.residentLocation);
		params.put("residentRadius", bean.residentRadius);
		String url = URL + "/device_setUpResidentLocation.action";
		sender.postDefaultJson(url, params);
	}

	//返回device_setUpResidentLocation
	public void onRecvdevice_setUpResidentLocation(BaseProtocol bp){
		device_setUpResidentLocationBean bean = (device_setUpResidentLocationBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new DeviceSetUpResidentLocationEvent(bean.code));
	}

	//发送uploadImg
	public void sendUploadImg(RequestParams params){
		// The caller builds the full params, including the file part. The receiver forwards the
		// reply's code and url in UploadImgEvent.
		String url = URL + "/uploadImg.action";
		sender.postDefaultJson(url, params);
	}
	
	//返回uploadImg
	public void onRecvuploadImg(BaseProtocol bp){
		uploadImgBean bean = (uploadImgBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new UploadImgEvent(bean.code,bean.url));
	}

	//发送remind
	public void sendRemind(remindBean bean){
		RequestParams params = new RequestParams();
		// userId is taken from the current STContext user, while toUserId and deviceId both come
		// from the bean whatever its type. The receiver posts the decoded remindList in a
		// RemindListEvent.
		params.put("userId", STContext.getInst().getUser().getUserId());
		params.put("type",bean.type);
		params.put("toUserId",bean.toUserId);
		params.put("deviceId",bean.deviceId);
		String url = URL + "/remind.action";
		sender.postDefaultJson(url, params);
	}

	//返回remind
	public void onRecvremind(BaseProtocol bp){
		remindBean bean = (remindBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new RemindListEvent(bean.remindList));
	}

	//发送remind_createRemind
	public void sendCreateRemind(RequestParams params){
		// The caller supplies all form fields; this method only picks the endpoint.
		String url = URL + "/remind_createRemind.action";
		sender.postDefaultJson(url, params);
	}

	//返回remind_createRemind
	public void onRecvremind_createRemind(BaseProtocol bp){
		remind_createRemindBean bean = (remind_createRemindBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new RemindCreateEvent(bean.code));
	}

	//发送gps
	public void sendGps(RequestParams params){
		// Posts params prepared by the caller, such as the per-device requests built in
		// onRecvdevice_queryUserDevice. The reply is stored by onRecvgps.
		String url = URL + "/gps.action";
		sender.postDefaultJson(url, params);
	}

	//返回gps
	public void onRecvgps(BaseProtocol bp){
		// Saves the returned positions without posting any event. The key is userId for type "2"
		// and deviceId otherwise, which matches the getPositeonLastTime lookup that produced
		// lastTime.
		gpsBean bean = (gpsBean) ProtocolWrapper.decode(bp);
		MyDatabase.getInst().savePosition(bean.gpsList, bean.type, TextUtils.equals("2", bean.type) ? bean.userId : bean.deviceId);
	}

	//发送lastGps
	public void sendLastGps(String deviceId, String userId, String type, String refreshFlag){
		// Used by the heartbeat through sendGps(). refreshFlag is passed through unchanged, and
		// sendGps() always gives "0".
		RequestParams params = new RequestParams();
		params.put("deviceId", deviceId);
		params.put("userId", userId);
		params.put("type", type);
		params.put("refreshFlag", refreshFlag);
		String url = URL + "/lastGps.action";
		sender.postDefaultJson(url, params);
	}

	//返回lastGps
	public void onRecvlastGps(BaseProtocol bp){
		// Stores the returned positions under the same key rule as onRecvgps: userId for type "2",
		// deviceId otherwise. No event is posted, so the results are visible only through
		// MyDatabase.
		lastGpsBean bean = (lastGpsBean) ProtocolWrapper.decode(bp);
		if(TextUtils.equals("2", bean.deviceId)){
			MyDatabase.getInst().savePosition(bean.gpsList, bean.type, TextUtils.equals("2", bean.type) ? bean.userId : bean.deviceId);
		}else{
			MyDatabase.getInst().savePosition(bean.gpsList, bean.type, TextUtils.equals("2", bean.type) ? bean.userId : bean.deviceId);
		}
	}

	//发送validateCode
	public void sendValidateCode(String phone){
		// The phone is appended to the query string without encoding.
		String url = URL + "/validateCode.action?userPhone=" + phone;
		sender.getDefaultJson(url, null);
	}

	//接收validateCode
	public void onRecvvalidateCode(BaseProtocol bp){
		validateCodeBean bean = (validateCodeBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new ValidateCodeEvent(bean.code));
	}

	public void sendDeviceQueryDeviceInfo(String type, String deviceId, String userId) {
		// Sends type, deviceId and userId as a form POST. The receiver posts the decoded device in
		// a DeviceInfoEvent.
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("deviceId", deviceId);
		params.put("userId", userId);
		String url = URL + "/device_queryDeviceInfo.action";
		sender.postDefaultJson(url, params);
	}

	//接收device_queryDeviceInfo
	public void onRecvdevice_queryDeviceInfo(BaseProtocol bp){
		device_queryDeviceInfoBean bean = (device_queryDeviceInfoBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new DeviceInfoEvent(bean.device));
	}


	//device_deleteUserDevice
	public void sendDevice_deleteUserDevice(device_deleteUserDeviceBean bean){
		// Both ids go into the query string without encoding.
		String url = URL + "/device_deleteUserDevice.action?userId=" + bean.userId + "&userDeviceId=" + bean.userDeviceId;

		sender.getDefaultJson(url, null);
	}

	//返回device_deleteUserDevice
	public void onRecvdevice_deleteUserDevice(BaseProtocol bp){
		device_deleteUserDeviceBean bean = (device_deleteUserDeviceBean) ProtocolWrapper.decode(bp);

		// Posts the result event and then an empty DeviceListEvent, so device-list subscribers are
		// notified after every delete reply whatever the code. onFailure posts the same empty
		// event when a device-list query fails.
		EventBus.getDefault().post(new DeviceDeleteUserDeviceEvent(bean.code));
		EventBus.getDefault().post(new DeviceListEvent());
	}

	//发送特色称呼
	public void sendDeviceUdpateRemark(device_updateRemarkBean bean){
		// Changes the remark on a user-to-device binding, identified by userDeviceId.
		// sendDeviceUpdateRemarkDevice further down addresses the device itself by deviceId.
		RequestParams params = new RequestParams();
		params.put("userId", bean.userId);
		params.put("userDeviceId", bean.userDeviceId);
		params.put("remark", bean.remark);
		String url = URL + "/device_updateRemark.action";
		sender.postDefaultJson(url, params);
	}


	//返回device_updateRemark
	public void onRecvdevice_updateRemark(BaseProtocol bp){
		device_updateRemarkBean bean = (device_updateRemarkBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new DeviceUdpateRemarkEvent(bean.code));
	}

	//user_updateLocationRate
	public void sendUserUpdateLocationRate(user_updateLocationRateBean bean){
		// Both values go into the query string without encoding; the reply carries only a code.
		String url = URL + "/user_updateLocationRate.action?userId=" + bean.userId + "&locationRate=" + bean.locationRate;
		sender.getDefaultJson(url, null);
	}

	//返回user_updateLocationRate
	public void onRecvuser_updateLocationRate(BaseProtocol bp){
		user_updateLocationRateBean bean = (user_updateLocationRateBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new UserUpdateLocationRateEvent(bean.code));
	}

	//发送serviceTel
	public void sendServiceTel(){
		// Reads the current user's id from STContext, so a user must be set there. The reply is
		// not turned into an event.
		String url = URL + "/serviceTel.action?userId=" + STContext.getInst().getUser().getUserId();
		sender.getDefaultJson(url, null);
	}

	//接收serviceTel
	public void onRecvserviceTel(BaseProtocol bp){
		serviceTelBean bean = (serviceTelBean) ProtocolWrapper.decode(bp);
		// The service phone is only stored on STContext.telBean, so code that needs it reads that
		// field after the reply has arrived.
		STContext.getInst().telBean = bean.serviceTel;
	}


	public void sendDeviceUpdateRemarkDevice(String deviceId, String remark) {
		// The device-level setters for remark, icon, volume, emergency phone and battery reminder
		// send only deviceId plus the new value, with no user id. Each receiver posts an event
		// with the server code.
		RequestParams params = new RequestParams();
		params.put("deviceId", deviceId);
		params.put("remark", remark);
		String url = URL + "/device_updateRemarkDevice.action";
		sender.postDefaultJson(url, params);
	}
	
	//返回device_updateRemarkDevice
	public void onRecvdevice_updateRemarkDevice(BaseProtocol bp){
		device_updateRemarkDeviceBean bean = (device_updateRemarkDeviceBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new DeviceUpdateRemarkDeviceEvent(bean.code));
	}

	//发送device_updateDeviceIcon
	public void sendDeviceUpdateDeviceIcon(String deviceId,String icon){
		RequestParams params = new RequestParams();
		params.put("deviceId", deviceId);
		params.put("icon", icon);
		String url = URL + "/device_updateDeviceIcon.action";
		sender.postDefaultJson(url, params);
	}
	
	//返回device_updateDeviceIcon
	public void onRecvdevice_updateDeviceIcon(BaseProtocol bp){
		device_updateDeviceIconBean bean = (device_updateDeviceIconBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new DeviceUpdateDeviceIconEvent(bean.code));
	}

	//发送device_updateVolume
	public void sendDeviceUpdateVolume(String deviceId,String volume){
		RequestParams params = new RequestParams();
		params.put("deviceId", deviceId);
		params.put("volume", volume);
		String url = URL + "/device_updateVolume.action";
		sender.postDefaultJson(url, params);
	}
	
	//返回device_updateVolume
	public void onRecvdevice_updateVolume(BaseProtocol bp){
		device_updateVolumeBean bean = (device_updateVolumeBean) ProtocolWrapper.decode(bp);
		// The volume echoed by the server travels with the code, so listeners receive the value
		// the server reports.
		EventBus.getDefault().post(new DeviceUpdateVolumeEvent(bean.code,bean.volume));
	}

	//发送device_updateEmergencyPhone
	public void sendDeviceUpdateEmergencyPhone(String deviceId,String emergencyPhone){
		RequestParams params = new RequestParams();
		params.put("deviceId", deviceId);
		params.put("emergencyPhone", emergencyPhone);
		String url = URL + "/device_updateEmergencyPhone.action";
		sender.postDefaultJson(url, params);
	}
	
	//返回device_updateEmergencyPhone
	public void onRecvdevice_updateEmergencyPhone(BaseProtocol bp){
		device_updateEmergencyPhoneBean bean = (device_updateEmergencyPhoneBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new DeviceUpdateEmergencyPhoneEvent(bean.code));
	}

	//发送uploadRemind
	public void sendUploadRemind(File file){
		// A FileNotFoundException is printed and execution continues, so in that case the POST
		// carries only userId.
		RequestParams params = new RequestParams();
		try {
			params.put("file", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		params.put("userId", STContext.getInst().getUser().getUserId());
		String url = URL + "/uploadRemind.action";
		sender.postDefaultJson(url, params);
	}
	
	//返回uploadRemind
	public void onRecvuploadRemind(BaseProtocol bp){
		uploadRemindBean bean = (uploadRemindBean) ProtocolWrapper.decode(bp);
		// Forwards the code and the mongoId returned for the uploaded file.
		EventBus.getDefault().post(new UploadRemindEvent(bean.code,bean.mongoId));
	}

	//发送forgetCode
	public void sendForgetCode(String userPhone) {
		// First of the password-recovery calls: request a code (forgetCode), check it
		// (forget_validateCode), then set the new password (forget). Each receiver forwards only
		// the server code. This class does not enforce the order.
		RequestParams params = new RequestParams();
		params.put("userPhone", userPhone);
		String url = URL + "/forgetCode.action";
		sender.postDefaultJson(url, params);
	}

	//接收forgetCode
	public void onRecvforgetCode(BaseProtocol bp){
		forgetCodeBean bean = (forgetCodeBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new ForgetCodeEvent(bean.code));
	}

	//发送forget_validateCode
	public void sendForgetValidateCode(String userPhone,String validateCode) {
		RequestParams params = new RequestParams();
		params.put("userPhone", userPhone);
		params.put("validateCode", validateCode);
		String url = URL + "/forget_validateCode.action";
		sender.postDefaultJson(url, params);
	}

	//接收forget_validateCode
	public void onRecvforget_validateCode(BaseProtocol bp){
		forget_validateCodeBean bean = (forget_validateCodeBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new ForgetValidateCodeEvent(bean.code));
	}

	//发送forget
	public void sendForget(String userPhone,String newPassword) {
		RequestParams params = new RequestParams();
		params.put("userPhone", userPhone);
		// The new password is sent in the encodePassword field, the same field name login and
		// register use.
		params.put("encodePassword", newPassword);
		String url = URL + "/forget.action";
		sender.postDefaultJson(url, params);
	}

	//接收forget
	public void onRecvforget(BaseProtocol bp){
		forgetBean bean = (forgetBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new ForgetEvent(bean.code));
	}

	//发送remind_updateIsUse
	public void sendRemindUpdateIsUse(String remindId, String isUse){
		// Enables or disables one reminder by remindId; isUse is passed through as given.
		RequestParams params = new RequestParams();
		params.put("remindId", remindId);
		params.put("isUse", isUse);
		String url = URL + "/remind_updateIsUse.action";
		sender.postDefaultJson(url, params);
	}

	//接收remind_updateIsUse
	public void onRecvremind_updateIsUse(BaseProtocol bp){
		remind_updateIsUseBean bean = (remind_updateIsUseBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new RemindUpdateIsUseEvent(bean.code));
	}

	//发送remind_deleteRemind
	public void sendRemindDeleteRemind(String remindId){
		// Deletes a reminder by id only; no user id is sent.
		RequestParams params = new RequestParams();
		params.put("remindId", remindId);
		String url = URL + "/remind_deleteRemind.action";
		sender.postDefaultJson(url, params);
	}

	//接收remind_deleteRemind
	public void onRecvremind_deleteRemind(BaseProtocol bp){
		remind_deleteRemindBean bean = (remind_deleteRemindBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new RemindDeleteRemindEvent(bean.code));
	}

	//发送套餐
	public void sendmeal() {
		// GET with no parameters. The receiver posts the decoded setMealList in a SetMealEvent.
		String url = URL + "/setMeal.action";
		sender.getDefaultJson(url, null);
	}

	//返回套餐
	public void onRecvsetMeal(BaseProtocol bp){
		setMealBean bean = (setMealBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new SetMealEvent(bean.setMealList));
	}

	public void sendDeviceUpdateBatteryRemind(String deviceId, String batteryRemind){
		// Sends the battery-reminder setting for one device; the receiver forwards only the code.
		RequestParams params = new RequestParams();
		params.put("deviceId", deviceId);
		params.put("batteryRemind", batteryRemind);
		String url = URL + "/device_updateBatteryRemind.action";
		sender.postDefaultJson(url, params);
	}
	//返回device_updateBatteryRemind
	public void onRecvdevice_updateBatteryRemind(BaseProtocol bp){
		device_updateBatteryRemindBean bean = (device_updateBatteryRemindBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new DeviceUpdateBatteryRemindEvent(bean.code));
	}

		//发送添加订单
	public void sendPayCreateOrder(String deviceId,String setMealId){
		// Creates an order for a device and a meal plan. The receiver forwards code, setMealId and
		// orderNum, so the caller gets the server's order number for later steps.
		RequestParams params=new RequestParams();
		params.put("deviceId",deviceId);
		params.put("setMealId",setMealId);
		String url = URL + "/pay_createOrder.action";
		sender.postDefaultJson(url, params);
	}
	//返回添加订单
	public void onRecvpay_createOrder(BaseProtocol bp){
		pay_createOrderBean bean = (pay_createOrderBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new PayCreateOrderEvent(bean.code,bean.setMealId,bean.orderNum));
	}

	//发送newestDynamic消息
	public void sendDynamiQueryNewDynamic(String id,String pageSize){
		// Requests a page of dynamics using id and pageSize as sent by the caller.
		Log.d("NewDynamicActivity", "sendDynamiQueryNewDynamic方法");
		RequestParams params=new RequestParams();
		params.put("id",id);
		params.put("pageSize",pageSize);
		String url = URL + "/newestDynamic.action";
		sender.postDefaultJson(url,params);
	}

	//返回newestDynamic消息
	public void onRecvnewestDynamic(BaseProtocol bp){
		Log.d("NewDynamicActivity", "onRecvnewstDynamic方法开始执行");
		// The receiver calls size() on bean.data for logging, so a reply without data throws here,
		// and onSuccess then routes the action to onFailure.
		newestDynamicBean bean= (newestDynamicBean) ProtocolWrapper.decode(bp);
		Log.d("NewDynamicActivity",bean.data.size()+"");
		EventBus.getDefault().post(new NewDynamicEvent(bean.data,bean.id));
	}

	//发送advance
	public void sendAdvance(String device_id){
		// Reads the advanced settings of a device. The receiver forwards isMotionOpen, isSaveOpen,
		// code, data and saveData in one AdvanceEvent.
		RequestParams params=new RequestParams();
		params.put("deviceId",device_id);
		String url = URL + "/advance.action";
		sender.postDefaultJson(url,params);
	}

	//返回advance
	public void onRecvadvance(BaseProtocol dp){
		advanceBean bean = (advanceBean) ProtocolWrapper.decode(dp);
		EventBus.getDefault().post(new AdvanceEvent(bean.isMotionOpen,bean.isSaveOpen,bean.code,bean.data,bean.saveData));
	}

	//发送advance_insertAndUpdate
	public void sendAdvanceInsertAndUpdate(String deviceId,String advancedId,String startTime,String stopTime,String discribte,String rate,String userId,String isSaveBattery, String isOpen){
		// A null advancedId is sent as an empty string. rate and discribte are added only when
		// isSaveBattery is "0", so isSaveBattery must be non-null. Example: isSaveBattery "1"
		// sends only deviceId, advancedId, startTime, stopTime, userId, isSaveBattery and isopen.
		// The endpoint name contains "!"; onSuccess rewrites it to "_", which is why the receiver
		// is onRecvadvance_insertAndUpdate.
		RequestParams params=new RequestParams();
		params.put("deviceId",deviceId);
		params.put("advancedId",advancedId == null ? "" : advancedId);
		params.put("startTime",startTime);
		params.put("stopTime",stopTime);
		if(isSaveBattery.equals("0")) {
			params.put("rate", rate);
			params.put("discribte", discribte);
		}
		params.put("userId",userId);
		params.put("isSaveBattery",isSaveBattery);
		params.put("isopen",isOpen);
		String url = URL + "/advance!insertAndUpdate.action";
		sender.postDefaultJson(url,params);
	}

	//返回advance_insertAndUpdate
	public void onRecvadvance_insertAndUpdate(BaseProtocol protocol){
		advance_insertAndUpdateBean bean = (advance_insertAndUpdateBean) ProtocolWrapper.decode(protocol);
		// Forwards the advancedId from the reply, which the caller can reuse in later
		// makeAdvanceRate or delRate calls.
		EventBus.getDefault().post(new AdvanceUpdateEvent(bean.code,bean.advancedId));
	}

	//发送advance_makeAdvanceRate
	public void sendAdvanceMakeRate(String isOpen,String userId,String deviceId,String advancedId){
		// Sends the open flag under the lowercase field name "isopen", like insertAndUpdate does.
		RequestParams params=new RequestParams();
		params.put("isopen",isOpen);
		params.put("userId",userId);
		params.put("deviceId",deviceId);
		params.put("advancedId",advancedId);
		String url = URL + "/advance!makeAdvanceRate.action";
		sender.postDefaultJson(url,params);
	}

	//返回advance_makeAdvanceRate
	public void onRecvadvance_makeAdvanceRate(BaseProtocol protocol){
		advance_makeAdvanceRateBean bean = (advance_makeAdvanceRateBean) ProtocolWrapper.decode(protocol);
		EventBus.getDefault().post(new AdvanceMakeAdvanceRateEvent(bean.code));
	}

	//发送advance_delRate
	public void sendAdvanceDelRate(String advancedId,String userId){
		// Deletes one advanced rate entry by advancedId for the given user.
		RequestParams params=new RequestParams();
		params.put("advancedId",advancedId);
		params.put("userId",userId);
		String url = URL + "/advance!delRate.action";
		sender.postDefaultJson(url,params);
	}

	//返回advance_delRate
	public void onRecvadvance_delRate(BaseProtocol protocol){
		advance_delRateBean bean = (advance_delRateBean) ProtocolWrapper.decode(protocol);
		EventBus.getDefault().post(new AdvanceDelRateEvent(bean.code));
	}

	//发送newGps
	public void sendNewGps(RequestParams params){
		// The caller builds all params. The receiver posts the decoded list in a NewGpsEvent
		// without storing it in MyDatabase.
		String url = URL + "/newGps.action";
		sender.postDefaultJson(url, params);
	}

	//返回newGps
	public void onRecvnewGps(BaseProtocol bp){
		newGpsBean bean = (newGpsBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new NewGpsEvent(bean.list));
	}

	//发送轮播动态
	public void sendCarouselDynamic(String id){
		// Posts to the same newestDynamic endpoint as sendDynamiQueryNewDynamic, but sends only
		// id, with no pageSize.
		RequestParams params=new RequestParams();
		params.put("id",id);
		String url = URL + "/newestDynamic.action";
		sender.postDefaultJson(url,params);
	}

	//发送device_findBindedUserByDeviceId
	public void sendDeviceFindBindedUserByDeviceId(String deviceId){
		// Asks which users are bound to a device. The receiver posts the decoded userList.
		RequestParams params=new RequestParams();
		params.put("deviceId",deviceId);
		String url = URL + "/device_findBindedUserByDeviceId.action";
		sender.postDefaultJson(url,params);
	}

	//返回device_findBindedUserByDeviceId
	public void onRecvdevice_findBindedUserByDeviceId(BaseProtocol bp){
		device_findBindedUserByDeviceIdBean bean = (device_findBindedUserByDeviceIdBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new DeviceFindBindedUserByDeviceIdEvent(bean.userList));
	}


	//发送device_updateLEDState
	public void sendDeviceUpdateLEDState(String deviceId, String ledState){
		// The six state setters (LED, shock, panic mode, GPS, WiFi, accompany) each add the
		// current STContext user's id next to deviceId and the new state, so a user must be set
		// there. Each receiver posts the server code.
		RequestParams params = new RequestParams();
		params.put("ledState",ledState);
		params.put("deviceId",deviceId);
		params.put("userId",STContext.getInst().getUser().getUserId());
		String url = URL + "/device_updateLEDState.action";
		sender.postDefaultJson(url,params);
	}

	//返回device_updateLEDState
	public void onRecvdevice_updateLEDState(BaseProtocol bp){
		device_updateLEDStateBean bean = (device_updateLEDStateBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new DeviceUpdateLEDStateEvent(bean.code));
	}


	//发送device_updateShockState
	public void sendDeviceUpdateShockState(String deviceId, String shockState){
		RequestParams params = new RequestParams();
		params.put("shockState",shockState);
		params.put("userId",STContext.getInst().getUser().getUserId());
		params.put("deviceId",deviceId);
		String url = URL + "/device_updateShockState.action";
		sender.postDefaultJson(url,params);
	}

	//返回device_updateShockState
	public void onRecvdevice_updateShockState(BaseProtocol bp){
		device_updateShockStateBean bean = (device_updateShockStateBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new DeviceUpdateShockStateEvent(bean.code));
	}

	//device_updatePanicMode
	public void sendDeviceUpdatePanicMode(String deviceId, String panicMode){
		RequestParams params = new RequestParams();
		params.put("panicMode",panicMode);
		params.put("userId",STContext.getInst().getUser().getUserId());
		params.put("deviceId",deviceId);
		String url = URL + "/device_updatePanicMode.action";
		sender.postDefaultJson(url,params);
	}

	//返回device_updatePanicMode
	public void onRecvdevice_updatePanicMode(BaseProtocol bp){
		device_updatePanicModeBean bean = (device_updatePanicModeBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new DeviceUpdatePanicModeEvent(bean.code));
	}


	//发送device_updateGPSState
	public void sendDeviceUpdateGPSState(String deviceId, String gpsState){
		RequestParams params = new RequestParams();
		params.put("gpsState",gpsState);
		params.put("userId",STContext.getInst().getUser().getUserId());
		params.put("deviceId",deviceId);
		String url = URL + "/device_updateGPSState.action";
		sender.postDefaultJson(url,params);
	}

	//返回device_updateGPSState
	public void onRecvdevice_updateGPSState(BaseProtocol bp){
		device_updateGPSStateBean bean = (device_updateGPSStateBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new DeviceUpdateGPSStateEvent(bean.code));
	}


	//发送device_updateWiFiState
	public void sendDeviceUpdateWiFiState(String deviceId, String wifiState){
		RequestParams params = new RequestParams();
		params.put("wifiState",wifiState);
		params.put("userId",STContext.getInst().getUser().getUserId());
		params.put("deviceId",deviceId);
		String url = URL + "/device_updateWiFiState.action";
		sender.postDefaultJson(url,params);
	}

	//返回device_updateWiFiState
	public void onRecvdevice_updateWiFiState(BaseProtocol bp){
		device_updateWiFiStateBean bean = (device_updateWiFiStateBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new DeviceUpdateWiFiStateEvent(bean.code));
	}


	//发送device_chageAccompanyState
	public void sendDeviceChageAccompanyState(String deviceId, String accompanyState){
		// The accompany receiver, unlike the other state setters, also forwards the accompanyState
		// from the reply.
		RequestParams params = new RequestParams();
		params.put("accompanyState",accompanyState);
		params.put("userId",STContext.getInst().getUser().getUserId());
		params.put("deviceId",deviceId);
		String url = URL + "/device_chageAccompanyState.action";
		sender.postDefaultJson(url,params);
	}

	//返回device_chageAccompanyState
	public void onRecvdevice_chageAccompanyState(BaseProtocol bp){
		device_chageAccompanyStateBean bean = (device_chageAccompanyStateBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new DeviceChageAccompanyStateEvent(bean.code, bean.accompanyState));
	}

	//上传多张图片
	public void sendUploadImages(File[] images){
		String url = URL + "/uploadImages.action";
		// Every file goes under the single "images" field. If any file cannot be opened, the
		// FileNotFoundException skips postDefaultJson, so nothing is sent.
		try {
			RequestParams params = new RequestParams();
			params.put("images", images);
			params.put("userId", STContext.getInst().getUser().getUserId());
			sender.postDefaultJson(url, params);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	//返回上传多张图片
	public void onRecvuploadImages(BaseProtocol bp){
		uploadImagesBean bean = (uploadImagesBean) ProtocolWrapper.decode(bp);
		// Forwards mflag, code, userId and urlList from the reply in one UpLoadImagesEvent.
		EventBus.getDefault().post(new UpLoadImagesEvent(bean.mflag,bean.code,bean.userId,bean.urlList));
	}

	//发送创建旅程
	public void sendtravel_createTravel(String travelId, String gpsId, String deviceId, String toUserId, String imagesUrl, String content){
		// travelId is added only when it is not the empty string, and it must be non-null because
		// equals is called on it. userId comes from the current STContext user; gpsId, deviceId,
		// toUserId, imagesUrl and content are passed through.
		String url = URL + "/travel_createTravel.action";
		RequestParams params = new RequestParams();
		if(!travelId.equals("")){
			params.put("travelId",travelId);
		}
		params.put("gpsId",gpsId);
		params.put("userId",STContext.getInst().getUser().getUserId());
		params.put("deviceId",deviceId);
		params.put("imagesUrl",imagesUrl);
		params.put("content",content);
		params.put("toUserId",toUserId);
		sender.postDefaultJson(url, params);
	}

	//回调创建旅程
	public void onRecvtravel_createTravel(BaseProtocol bp){
		travel_createTravelBean bean = (travel_createTravelBean) ProtocolWrapper.decode(bp);
		// Forwards code, travelId, gpsId and coverUrl, so listeners get the id the server returned
		// for the travel entry.
		EventBus.getDefault().post(new TravelCreateTravelEvent(bean.code,bean.travelId,bean.gpsId,bean.coverUrl));
	}

	//发送查看旅程
	public void sendtravel(String gpsId, String deviceId){
		// Looks up the travel attached to a gps point for a device, adding the current user's id.
		String url = URL + "/travel.action";
		RequestParams params = new RequestParams();
		params.put("gpsId",gpsId);
		params.put("userId",STContext.getInst().getUser().getUserId());
		params.put("deviceId",deviceId);
		sender.postDefaultJson(url, params);
	}

	//回调查看旅程
	public void onRecvtravel(BaseProtocol bp){
		travelBean bean = (travelBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new TravelEvent(bean.code,bean.travel));
	}


	//发送删除旅程
	public void sendtravel_deleteTravel(String travelId){
		// Deletes by travelId and the current user's id; the receiver forwards only the code.
		String url = URL + "/travel_deleteTravel.action";
		RequestParams params = new RequestParams();
		params.put("travelId",travelId);
		params.put("userId",STContext.getInst().getUser().getUserId());
		sender.postDefaultJson(url, params);
	}

	//回调删除旅程
	public void onRecvtravel_deleteTravel(BaseProtocol bp){
		travel_deleteTravelBean bean = (travel_deleteTravelBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new TravelDeleteTravelEvent(bean.code));
	}

	//发送device_updateCloseLock
	public void senddevice_updateCloseLock(String deviceId, String lockState){
		// Unlike the state setters above, this sends no userId, only deviceId and lockState.
		RequestParams params = new RequestParams();
		params.put("lockState",lockState);
		params.put("deviceId",deviceId);
		String url = URL + "/device_updateCloseLock.action";
		sender.postDefaultJson(url, params);
	}

	//回调device_updateCloseLock
	public void onRecvdevice_updateCloseLock(BaseProtocol bp){
		device_updateCloseLockBean bean = (device_updateCloseLockBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new DeviceUpdateCloseLockEvent(bean.code));
	}

	//发送point_userTotal
	public void sendpoint_userTotal(){
		// Queries the point total for the current STContext user. The receiver posts only the
		// point value, without the code.
		RequestParams params = new RequestParams();
		params.put("userId",STContext.getInst().getUser().getUserId());
		String url = URL + "/point_userTotal.action";
		sender.postDefaultJson(url, params);
	}

	//回调point_userTotal
	public void onRecvpoint_userTotal(BaseProtocol bp){
		point_userTotalBean bean = (point_userTotalBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new PointUserTotalEvent(bean.point));
	}

	//发送health_queryDevices
	public void sendhealth_queryDevices(){
		// Lists the current user's health devices; the receiver posts the deviceList together with
		// the code.
		RequestParams params = new RequestParams();
		params.put("userId",STContext.getInst().getUser().getUserId());
		String url = URL + "/health_queryDevices.action";
		sender.postDefaultJson(url, params);
	}

	//回调health_queryDevices
	public void onRecvhealth_queryDevices(BaseProtocol bp){
		health_queryDevicesBean bean = (health_queryDevicesBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new Health_getDevicesEvent(bean.deviceList, bean.code));
	}

	//发送health_queryReportList
	public void sendhealth_queryReportList(String deviceId,String pageSize,String id){
		// Paging works the same way as newestDynamic: the caller supplies id and pageSize. The
		// receiver also forwards reportUrl.
		RequestParams params = new RequestParams();
		params.put("deviceId",deviceId);
		params.put("pageSize",pageSize);
		params.put("id",id);
		String url = URL + "/health_queryReportList.action";
		sender.postDefaultJson(url, params);
	}

	//回调health_queryReportList
	public void onRecvhealth_queryReportList(BaseProtocol bp){
		health_queryReportListBean bean = (health_queryReportListBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new Health_QueryReportListEvent(bean.reportList,bean.code,bean.reportUrl));
	}

	//发送remoteShutdown
	public void sendremoteShutdown(String imei,String state){
		// Addresses the device by imei rather than deviceId and sends state as given.
		RequestParams params = new RequestParams();
		params.put("imei",imei);
		params.put("state",state);
		String url = URL + "/remoteShutdown.action";
		sender.postDefaultJson(url, params);
	}

	//回调remoteShutdown
	public void onRecvremoteShutdown(BaseProtocol bp){
		remoteShutdownBean bean = (remoteShutdownBean) ProtocolWrapper.decode(bp);
		EventBus.getDefault().post(new RemoteShutdownEvent(bean.code));
	}

	@Override
	public void onSuccess(String actionName, int statusCode, Header[] headers,
						  JSONObject timeline) {
		// Endpoints written with "!" come back as names the receivers can use. Example:
		// "advance!delRate" becomes "advance_delRate", so the method looked up is
		// onRecvadvance_delRate.
		actionName = actionName.replaceAll("!", "_");
		BaseProtocol bp = new BaseProtocol();
		bp.jsonStr = timeline.toString();
		bp.protocol = actionName;
		//收到协议返回，根据协议类型调用对应的处理方法
		try {
			// getMethod finds public methods only, so every receiver must be public and take
			// exactly one BaseProtocol. An action with no such receiver throws
			// NoSuchMethodException, which the catch below handles.
			Method method = this.getClass().getMethod(
					"onRecv" + bp.protocol, BaseProtocol.class);
			// The receiver runs on the thread that delivered onSuccess. An exception inside it
			// arrives wrapped in an InvocationTargetException, and ClassCastException or other
			// decode errors end up in the same catch.
			method.invoke(this, bp);

			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {

				}
			});

		} catch (Exception e) {
			// The action name handed on is the already rewritten one, so an advance action reaches
			// onFailure with "_" in place of "!".
			e.printStackTrace();
			onFailure(actionName, headers, e, timeline); // 解析或处理失败时同失败处理，关闭等待框
		}
	}

	@Override
	public void onFailure(String actionName, Header[] headers,
						  Throwable throwable, JSONObject errorResponse) {
		// When the device-list query fails, or its receiver throws, this refreshes positions for
		// the devices still cached and posts an empty DeviceListEvent so list subscribers still
		// get a signal. This branch does not close the progress dialog.
		if(TextUtils.equals(actionName, "device_queryUserDevice")){
			sendGps();
			EventBus.getDefault().post(new DeviceListEvent());
		}else{
			// For every other action, the progress dialog is closed through a handler on the main
			// Looper, because Android views must be touched on the UI thread and this callback may
			// arrive on another thread.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					ProcessDialog.getInst().closeRoundProcessDialog();
				}
			});
		}

	}

}
