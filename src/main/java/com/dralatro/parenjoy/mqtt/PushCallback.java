/*
 * Handles incoming MQTT push messages whose text payload carries a three-character protocol code.
 * messageArrived wraps the rest of the text in a BaseProtocol and dispatches it to one onRecv
 * method per code. Handlers act through shared singletons: MyDatabase for stored messages and
 * unread counters, EventBus for UI events, AudioPlayAmr for the ring, the application context for
 * starting activities, and a blocking HTTP fetch of the user's devices on a bind. Most handlers
 * read fixed-width fields that start with a 20-character zero-padded id, and the voice handlers
 * cut raw audio from the payload bytes after a fixed header. Every dispatched handler runs inside
 * one try block, so a failure drops only that message.
 */
package com.dralatro.parenjoy.mqtt;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dralatro.parenjoy.activity.PersonMessageActivity;
import com.dralatro.parenjoy.activity.TixingAcitvity;
import com.dralatro.parenjoy.bean.MessageUserBean;
import com.dralatro.parenjoy.bean.PersonMessageBean;
import com.dralatro.parenjoy.bean.VoiceBean;
import com.dralatro.parenjoy.bean.event.ChatS10Event;
import com.dralatro.parenjoy.bean.event.D01Event;
import com.dralatro.parenjoy.bean.event.M01Event;
import com.dralatro.parenjoy.bean.event.MessageBoxEvent;
import com.dralatro.parenjoy.bean.event.NoticeEvent;
import com.dralatro.parenjoy.bean.event.S11Event;
import com.dralatro.parenjoy.bean.event.VoiceChatEvent;
import com.dralatro.parenjoy.bean.proctocol.D01Bean;
import com.dralatro.parenjoy.bean.proctocol.M01Bean;
import com.dralatro.parenjoy.bean.proctocol.S14Bean;
import com.dralatro.parenjoy.bean.proctocol.device_queryUserDeviceBean;
import com.dralatro.parenjoy.enume.MessageSystemFlag;
import com.dralatro.parenjoy.service.BaseProtocol;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.service.ProtocolWrapper;
import com.dralatro.parenjoy.utils.AppContext;
import com.dralatro.parenjoy.utils.AudioPlayAmr;
import com.dralatro.parenjoy.utils.DateUtil;
import com.dralatro.parenjoy.utils.FileUtils;
import com.dralatro.parenjoy.utils.MyDatabase;
import com.dralatro.parenjoy.utils.OnAudioPlayListener;
import com.dralatro.parenjoy.utils.STBusiness;
import com.dralatro.parenjoy.utils.STContext;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class PushCallback implements MqttCallback {

    /**
     * Must be non-null, because connectionLost calls it without a check.
     */
    private MqttListener listener;
    private ContextWrapper context;

    public PushCallback(ContextWrapper context, MqttListener _listener) {
        this.context = context;
        this.listener = _listener;
    }

    public void connectionLost(Throwable cause) {
        listener.connectionLost(cause);
    }

    /**
     * Char 0 of the payload text is skipped, chars 1 to 3 give the protocol code, and the body
     * starts at char 4; for text "xS10" followed by a 20-char id, protocolName is "S10". Text
     * shorter than 4 chars makes substring throw, which the catch below absorbs. Unknown codes
     * match no branch and are ignored.
     */
    public void messageArrived(String topic, MqttMessage message) {
        try {
            // Decoded with the platform default charset; the voice handlers' byte offsets 44 and
            // 54 equal char offsets 4 + 40 and 4 + 50 only while every header character is one
            // byte.
            String msg = new String(message.getPayload());
            String protocolName = msg.substring(1, 4);
            String protocolDesc = msg.substring(4);
            BaseProtocol bp = new BaseProtocol();
            bp.jsonStr = protocolDesc;
            bp.protocol = protocolName;
            // 设备删除/创建启用
            if (TextUtils.equals(protocolName, "C11")) {
                onRecvC11(bp);
            } else if (TextUtils.equals(protocolName, "C07")) {
                onRecvC07(bp, message);
            } else if (TextUtils.equals(protocolName, "P01")) {
                onRecvP01(bp, message);
            } else if (TextUtils.equals(protocolName, "P02")) {
                onRecvP02(bp, message);
            } else if (TextUtils.equals(protocolName, "S10")) {
                onRecvS10(bp, message);
            } else if (TextUtils.equals(protocolName, "S11")) {
                onRecvS11(bp, message);
            } else if (TextUtils.equals(protocolName, "S12")) {
                onRecvS12(bp, message);
            } else if (TextUtils.equals(protocolName, "S14")) {
                onRecvS14(bp, message);
            } else if (TextUtils.equals(protocolName, "M01")) {
                onRecvM01(bp, message);
            } else if (TextUtils.equals(protocolName, "C18")) {
                onRecvC18(bp, message);// 解析音频
            } else if (TextUtils.equals(protocolName, "D01")) {
                onRecvD01(bp, message);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    /**
     * C11 APP 解绑、绑定设备
     *
     * @param bp
     */
    public void onRecvC11(BaseProtocol bp) {
        // Body layout: chars 0 to 19 hold the phone number, zero-padded on the left; chars 20 to
        // 39 hold the device id; char 40 onward holds the type. "^0*" strips the padding, so
        // "00000000000000012345" becomes "12345".
        String phone = bp.jsonStr.substring(0, 20).replaceFirst("^0*", "");
        String deviceId = bp.jsonStr.substring(20, 40);
        String imei = bp.jsonStr.replaceFirst("^0*", "");
        String type = bp.jsonStr.substring(40);
        // Only a type of exactly "0" binds; any other value takes the unbind branch, including the
        // empty type left when the body is exactly 40 chars.
        if (TextUtils.equals(type, "0")) {
            // 绑定
            device_queryUserDeviceBean bean = new device_queryUserDeviceBean();
            bean.userId = STContext.getInst().getUser().getUserId();
            bean.mflag = "2";
            // The current user's device list is fetched with flag "2" synchronously, so the thread
            // that delivered this MQTT message waits for the server's response.
            String serverURL = "http://" + AppContext.SERVER_HOST + ":8080/ParenjoyServerHttp/device_queryUserDevice.action?userId="
                    + bean.userId + "&mflag=" + bean.mflag;
            HttpGet httpRequest = new HttpGet(serverURL);
            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                HttpResponse httpResponse = httpClient.execute(httpRequest);
                // Only a 200 response is read and handed on; any other status is dropped silently.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    String result = EntityUtils.toString(httpResponse.getEntity());
                    final BaseProtocol bpl = new BaseProtocol();
                    bpl.jsonStr = result;
                    bpl.protocol = "device_queryUserDevice";
                    // 与其他应答一样在主线程处理（其中的位置请求需要主线程）
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            BusinessManager.getInst().onRecvdevice_queryUserDevice(bpl);
                        }
                    });
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                httpClient.getConnectionManager().shutdown(); // 释放连接（非200的应答也一并释放）
            }
        } else {
            // 解绑，删除本地设备
            String userId = MyDatabase.getInst().getUserByPhone(phone);
            MyDatabase.getInst().deleteDeviceUser(phone);
            MyDatabase.getInst().deleteMessageMainAboutUser(userId);
        }
    }

    /**
     * C07 对讲
     *
     * @param bp
     * @param message
     */
    public void onRecvC07(BaseProtocol bp, MqttMessage message) {
        try {
            // Same layout as C11 for the first 40 chars; here the leading id becomes the voice
            // message's toUserId and the per-user counter key.
            String userId = bp.jsonStr.substring(0, 20).replaceFirst("^0*", "");
            String deviceId = bp.jsonStr.substring(20, 40);
            String imei = bp.jsonStr.replaceFirst("^0*", "");
            String filePath = FileUtils.getFilePath();
            // Audio bytes start at payload byte 44, which is the 4-char header plus the 40 id
            // chars, and run to the end, so the length passed is the payload length minus 44.
            byte[] subByte = STBusiness.getInst().subBytes(message.getPayload(), 44,
                    message.getPayload().length - 44);
            // 保存语音到消息列表
            VoiceBean bean = new VoiceBean();
            bean.fromToType = VoiceBean.FromToType.CHAT_TO.toString();
            bean.voiceContent = filePath;
            bean.toUserId = userId;
            bean.time = DateUtil.getNowTime();
            MyDatabase.getInst().saveMessage(bean);
            // Unread counter per user: with no box yet, one is created at 1; otherwise the stored
            // value is read and written back plus one, so a box holding 3 becomes 4.
            int count = MyDatabase.getInst().getMessageBoxCount(userId);
            if (count == 0) {
                MyDatabase.getInst().saveMessageBox(userId, 1);
            } else {
                int countMessage = MyDatabase.getInst().getMessageBox(userId);
                MyDatabase.getInst().updateMessageBox(userId, countMessage + 1);
            }
            EventBus.getDefault().post(new MessageBoxEvent(userId));
            STBusiness.getInst().saveFile(subByte, filePath);
            EventBus.getDefault().post(new VoiceChatEvent(filePath, userId));
        } catch (Exception e1) {
            // Failures are caught here, so messageArrived's own catch is not reached for C07.
            e1.printStackTrace();
        }
    }

    /**
     * P01 APP发起视频请求
     *
     * @param bp
     * @param message
     */
    public void onRecvP01(BaseProtocol bp, MqttMessage message) {
        String userId = bp.jsonStr.substring(0, 20).replaceFirst("^0*", "");
        // Plays the ring and, when it stops, starts it once more; the inner listener does nothing
        // on stop, so no third playback is started from here.
        AudioPlayAmr.getInst().start(AudioPlayAmr.SOUND_RING, new OnAudioPlayListener() {

            public void onStop() {
                AudioPlayAmr.getInst().start(AudioPlayAmr.SOUND_RING, new OnAudioPlayListener() {
                    public void onStop() {                    }
                });
            }
        });
    }

    /**
     * P02 服务器主动发送短信给APP
     *
     * @param bp
     * @param message
     */
    public void onRecvP02(BaseProtocol bp, MqttMessage message) {
        String userId = bp.jsonStr.substring(0, 20).replaceFirst("^0*", "");
        String strNoti = bp.jsonStr.substring(20);
        // The text after the 20-char user id is posted only while STContext's notRemain flag is
        // true; otherwise a P02 message has no effect.
        if (STContext.getInst().notRemain) {
            EventBus.getDefault().post(new NoticeEvent(strNoti, "P02", userId));
        }

    }

    /**
     * S10 允许视频自动画中画
     */
    public void onRecvS10(BaseProtocol bp, MqttMessage message) {
        String userId = bp.jsonStr.substring(0, 20).replaceFirst("^0*", "");
        // Only the user id is read; the rest of the body is ignored.
        EventBus.getDefault().post(new ChatS10Event(userId));
    }

    /**
     * S11 点击HOME键、或挂电话时，发送协议通知前端弹出提醒页面
     */
    public void onRecvS11(BaseProtocol bp, MqttMessage message) {
        String userId = bp.jsonStr.substring(0, 20).replaceFirst("^0*", "");
        String strNoti = bp.jsonStr.substring(20);
        Intent intent = new Intent();
        intent.setClass(AppContext.getInst(),TixingAcitvity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context rather than from an Activity; EXCLUDE_FROM_RECENTS keeps it out of the
        // recent-tasks list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // The text after the user id reaches the activity as the "str" extra, and the same text
        // goes out in S11Event after the activity is started.
        intent.putExtra("str",strNoti);
        AppContext.getInst().startActivity(intent);
        EventBus.getDefault().post(new S11Event(userId, strNoti));
    }

    /**
     * D01设备状态
     *
     * @param  bp
     *            已传输的字符串
     */
    public void onRecvD01(BaseProtocol bp, MqttMessage message) {
        // Decoding and the cast depend on ProtocolWrapper; a wrong type or a null result throws
        // here, and messageArrived's catch drops the message.
        D01Bean d01Bean = (D01Bean) ProtocolWrapper.decode(bp);
        EventBus.getDefault().post(new D01Event(d01Bean.imei, d01Bean.state));

    }
    /**
     * S12 短信实时推送给看护人
     *
     * @param bp
     * @param message
     */
    public void onRecvS12(BaseProtocol bp, MqttMessage message) {
        String userId = bp.jsonStr.substring(0, 20).replaceFirst("^0*", "");
        String strNoti = bp.jsonStr.substring(20);
        // Same gate as P02: the notice is posted only while notRemain is true, tagged "S12".
        if (STContext.getInst().notRemain) {
            EventBus.getDefault().post(new NoticeEvent(strNoti, "S12", userId));
        }

    }
    /**
     *S14 添加好友通知
     * @param bp
     * @param message
     */

    public void onRecvS14(BaseProtocol bp, MqttMessage message) {
        S14Bean s14 = (S14Bean) ProtocolWrapper.decode(bp);
        MessageUserBean bean = new MessageUserBean();
        // The new contact entry starts with state "0" and the ADD_USER flag.
        bean.type = MessageSystemFlag.ADD_USER.getFlag();
        bean.userId = s14.userId;
        bean.userName = s14.userName;
        bean.userPhone = s14.userPhone;
        bean.userIcon = s14.userIcon;
        bean.state = "0";
        bean.time = DateUtil.getSystemDateTime();
        // Unlike P02 and S12, this notice is posted regardless of notRemain.
        EventBus.getDefault().post(new NoticeEvent(bean.userName + "添加您为好友！！", "S14", bean.userId));
        // The shared "xiaoxi" counter goes up on every S14, using the same create-at-1-or-add-one
        // steps as the per-user counter in C07.
        int count = MyDatabase.getInst().getMessageBoxCount("xiaoxi");
        if (count == 0) {
            MyDatabase.getInst().saveMessageBox("xiaoxi", 1);
        } else {
            int countMessage = MyDatabase.getInst().getMessageBox("xiaoxi");
            MyDatabase.getInst().updateMessageBox("xiaoxi", countMessage + 1);
        }
        EventBus.getDefault().post(new MessageBoxEvent("xiaoxi"));
        // The contact is stored, and M01Event("1") posted, only when no row exists for this user
        // id, so a repeated S14 raises the counter again but adds no second row.
        if (MyDatabase.getInst().getMessageUserId(s14.userId) <= 0) {
            MyDatabase.getInst().saveMessageUser(bean);
            EventBus.getDefault().post(new M01Event("1"));
        }
    }
    /**
     * M01协议
     *
     * @param bp
     *            已传输的字符串
     * @param message
     */

    public void onRecvM01(BaseProtocol bp, MqttMessage message) {
        // The decoded fields are copied into a PersonMessageBean and saved before the activity
        // starts, and the same eight values are passed to PersonMessageActivity as extras.
        M01Bean m01 = (M01Bean) ProtocolWrapper.decode(bp);
        PersonMessageBean bean = new PersonMessageBean();
        bean.missingBirth = m01.missingBirth;
        bean.missingDate = m01.missingDate;
        bean.missingId = m01.missingId;
        bean.missingName = m01.missingName;
        bean.missingPlace = m01.missingPlace;
        bean.missingSex = m01.missingSex;
        bean.personFeature = m01.personFeature;
        bean.personIcon = m01.personIcon;
        MyDatabase.getInst().savePersonMessage(bean);
        Intent intent = new Intent();
        intent.setClass(AppContext.getInst(), PersonMessageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("missingId", m01.missingId);
        intent.putExtra("missingName", m01.missingName);
        intent.putExtra("missingSex", m01.missingSex);
        intent.putExtra("personIcon", m01.personIcon);
        intent.putExtra("personFeature", m01.personFeature);
        intent.putExtra("missingBirth", m01.missingBirth);
        intent.putExtra("missingPlace", m01.missingPlace);
        intent.putExtra("missingDate", m01.missingDate);
        AppContext.getInst().startActivity(intent);
        // M01Event carries the missingId; the "xiaoxi" counter is raised afterwards with the same
        // steps as in S14.
        EventBus.getDefault().post(new M01Event(m01.missingId));

        int count = MyDatabase.getInst().getMessageBoxCount("xiaoxi");
        if (count == 0) {
            MyDatabase.getInst().saveMessageBox("xiaoxi", 1);
        } else {
            int countMessage = MyDatabase.getInst().getMessageBox("xiaoxi");
            MyDatabase.getInst().updateMessageBox("xiaoxi", countMessage + 1);
        }
        EventBus.getDefault().post(new MessageBoxEvent("xiaoxi"));
    }
    /**
     * Works like C07 but with a 10-char voice id at chars 40 to 49, kept with its leading zeros,
     * so the audio starts at payload byte 54, which is 4 + 50. There is no local try, so any
     * failure reaches messageArrived's catch and skips the remaining steps.
     */
    public void onRecvC18(BaseProtocol bp, MqttMessage message) {
        String userId = bp.jsonStr.substring(0, 20).replaceFirst("^0*", "");
        String deviceId = bp.jsonStr.substring(20, 40);
        String imei = bp.jsonStr.replaceFirst("^0*", "");
        String voiceId = bp.jsonStr.substring(40, 50);
        String filePath = FileUtils.getFilePath();
        byte[] subByte = STBusiness.getInst().subBytes(message.getPayload(), 54,
                message.getPayload().length - 54);
        // 保存语音到消息列表
        VoiceBean bean = new VoiceBean();
        bean.fromToType = VoiceBean.FromToType.CHAT_TO.toString();
        bean.voiceContent = filePath;
        bean.toUserId = userId;
        bean.voiceId = voiceId;
        bean.time = DateUtil.getNowTime();
        MyDatabase.getInst().saveMessage(bean);
        int count = MyDatabase.getInst().getMessageBoxCount(userId);
        if (count == 0) {
            MyDatabase.getInst().saveMessageBox(userId, 1);
        } else {
            int countMessage = MyDatabase.getInst().getMessageBox(userId);
            MyDatabase.getInst().updateMessageBox(userId, countMessage + 1);
        }
        EventBus.getDefault().post(new MessageBoxEvent(userId));
        STBusiness.getInst().saveFile(subByte, filePath);
        EventBus.getDefault().post(new VoiceChatEvent(filePath, userId));
        // Posted after the voice is stored, with "1" in both fields.
        EventBus.getDefault().post(new S11Event("1","1"));
    }
}
