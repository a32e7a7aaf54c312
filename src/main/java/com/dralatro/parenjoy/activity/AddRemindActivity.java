/*
 * Builds a reminder from a time picker, a repeat choice, a title choice and a hold-to-talk voice
 * clip, then saves it in two server steps. Holding the record button starts recording and volume
 * polling. Sliding up more than 100 pixels, or releasing within a second, discards the clip; a
 * longer hold keeps it through onSuccess. Saving uploads the clip file first, and the
 * UploadRemindEvent reply carries a mongoId that goes into the create request; a successful
 * RemindCreateEvent then closes the screen. The sendFlag field is read by the touch, gesture,
 * volume and playback code and decides whether the current clip is kept ("FS") or dropped ("QX").
 */
package com.dralatro.parenjoy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.loopj.android.http.RequestParams;
import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.RemindBean;
import com.dralatro.parenjoy.bean.event.RemindCreateEvent;
import com.dralatro.parenjoy.bean.event.UploadRemindEvent;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.utils.AppContext;
import com.dralatro.parenjoy.utils.AudioItem;
import com.dralatro.parenjoy.utils.AudioPlayAmr;
import com.dralatro.parenjoy.utils.AudioRecord;
import com.dralatro.parenjoy.utils.OnAudioPlayListener;
import com.dralatro.parenjoy.utils.OnAudioRecorderListener;
import com.dralatro.parenjoy.utils.STContext;
import com.dralatro.parenjoy.view.VoiceProgressDialog;

import de.greenrobot.event.EventBus;

import java.io.File;

public class AddRemindActivity extends TitleBaseFragmentActivity implements View.OnClickListener, OnAudioRecorderListener, View.OnTouchListener, GestureDetector.OnGestureListener {

    private LinearLayout repeat;
    private LinearLayout remind;
    private TimePicker timePicker;
    private TextView repeatChoice;
    private TextView remindChoice;
    private Button btn_recording;
    private Button btn_paly;
    private VoiceProgressDialog progressDialog = null;
    /**
     * Request codes for the two picker screens; onActivityResult tells their answers apart by
     * these values.
     */
    private static int REPEATTIMES = 1;
    private static int REMINDTAG = 2;
    /**
     * Set to "FS" on each press and to "QX" when the press is cancelled, too short or slid up.
     * Only "FS" lets onSuccess keep a clip and lets the play button play it.
     */
    private String sendFlag;
    private GestureDetector gd;
    /**
     * Time of the last press, used both on release and in onSuccess to require a hold of at least
     * 1000 ms.
     */
    long mDownTime;
    /**
     * Last kept clip; it stays null until a hold of a second or more succeeds, and saving is
     * refused while it is null.
     */
    AudioItem audio;
    RemindBean remindBean = new RemindBean();
    private String type;
    private String deviceId;
    /**
     * Second server step: the dialog is closed for every result, but the screen stays open unless
     * code is 1.
     */
    public void onEventMainThread (RemindCreateEvent event) {
        closeRoundProcessDialog();
        if (event.code == 1) {
           finish();
        }
    }

    /**
     * First server step: on code 1 the uploaded clip's mongoId is combined with the picker time,
     * the chosen title and the repeat value into the create request. On any other code the
     * progress dialog is shown again.
     */
    public void onEventMainThread (UploadRemindEvent event) {

        if (event.code == 1) {
            closeRoundProcessDialog();
            RequestParams params = new RequestParams();
            params.put("userId", STContext.getInst().getUser().getUserId());
            params.put("type", type);
            params.put("deviceId", deviceId);
            // Hour and minute are joined without zero padding, so 8:05 gives "8:5" and 23:30 gives
            // "23:30".
            String time = (timePicker.getCurrentHour()) + ":" + timePicker.getCurrentMinute();
            // The two strings "0:0" and "12:0" are swapped to "12:00" and "00:00"; every other
            // time is sent as built above.
            if (time.equals("0:0")) {
                params.put("remindTime", "12:00");
            } else if (time.equals("12:0")) {
                params.put("remindTime", "00:00");
            } else {
                params.put("remindTime", time);
            }
            params.put("remindTitle", remindBean.remindTitle);
            params.put("mongoId", event.mongoId);
            params.put("isRepeat", remindBean.isRepeat);
            BusinessManager.getInst().sendCreateRemind(params);
        } else {
            showRoundProcessDialog(this,false);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the bus so no late event reaches a finished screen, and drops any
        // pending volume poll so getVocNum cannot run after destruction.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(runnable);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_remind);
        EventBus.getDefault().register(this);
        type = getIntent().getStringExtra("type");
        deviceId = getIntent().getStringExtra("deviceId");
        initActionBar(getWindow().getDecorView(), "添加提醒", R.drawable.default_btn_back_style, -1, -1,
                R.string.save);
        repeat = (LinearLayout)findViewById(R.id.ll_repeat);
        remind = (LinearLayout)findViewById(R.id.ll_tag);
        timePicker = (TimePicker) findViewById(R.id.timePicker);
        repeatChoice = (TextView) findViewById(R.id.tv_repeatchoice);
        remindChoice = (TextView) findViewById(R.id.tv_remindchoice);
        btn_recording = (Button) findViewById(R.id.btn_recording);
        btn_paly = (Button) findViewById((R.id.btn_paly));
        repeat.setOnClickListener(this);
        remind.setOnClickListener(this);
        btn_paly.setOnClickListener(this);
        btn_recording.setOnTouchListener(this);
        // Long press is disabled because GestureDetector stops reporting scrolls once a long press
        // fires, and onScroll must keep seeing the slide-up during a long hold.
        gd = new GestureDetector(this, this);
        gd.setIsLongpressEnabled(false);
    }

    /**
     * The background is applied only when a new dialog is made; a dialog kept from before keeps
     * its current background. stopProgressDialog nulls the field, so each press after a release
     * gets a fresh dialog.
     */
    private void startProgressDialog(int background) {
        if (progressDialog == null) {
            progressDialog = VoiceProgressDialog.createDialog(this);
            progressDialog.setBackground(background);
        }
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK answers are used; a cancelled picker leaves remindBean and the labels
        // unchanged.
        if (resultCode ==RESULT_OK) {
            closeRoundProcessDialog();
            String choice = data.getStringExtra("Choice");
            if (requestCode == REPEATTIMES) {
                remindBean.isRepeat = choice;

                // Only the choice "0" shows the single label; any other value, null included,
                // shows the every-day label.
                if (TextUtils.equals(choice, "0")) {
                    repeatChoice.setText(getString(R.string.single));
                } else {
                    repeatChoice.setText(getString(R.string.every_day));
                }
            }
            if (requestCode == REMINDTAG) {
                remindBean.remindTitle = choice;
                remindChoice.setText(choice);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch(v.getId()){
            case R.id.ll_repeat:
                intent = new Intent();
                intent.setClass(this, RepeatTimesActivity.class);
                // Passes the current repeat value so the picker can show it; it is null until a
                // first choice returns.
                intent.putExtra("current", remindBean.isRepeat);
                startActivityForResult(intent, REPEATTIMES);
                break;
            case R.id.ll_tag:
                intent = new Intent();
                intent.setClass(this, RemindTagActivity.class);
                startActivityForResult(intent, REMINDTAG);
                break;
            case R.id.btn_paly:
                // Playback runs only while sendFlag is "FS", so after a cancelled or too-short
                // press nothing plays.
                if (TextUtils.equals(sendFlag, "FS")) {
                    AudioPlayAmr.getInst().start(audio.filePath, new OnAudioPlayListener() {
                        @Override
                        public void onStop() {

                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onLeftButtonClick() {
        finish();
    }

    @Override
    public void onRight1ButtonClick() {

    }

    @Override
    public void onRight2ButtonClick() {

    }

    @Override
    public void onRight3ButtonClick() {
        // Saving needs a kept clip; the dialog shown here stays up until one of the two event
        // handlers closes it.
        if (audio != null) {
            File file = new File(audio.filePath);
            BusinessManager.getInst().sendUploadRemind(file);
            showRoundProcessDialog(this, false);

        } else {
            AppContext.getInst().showToast(R.string.voice_null);

        }
    }

    @Override
    public void onSuccess(AudioItem item) {
        // The hold time is measured when this callback arrives. A clip is kept only if the press
        // was not cancelled; otherwise the previous clip, if any, stays in audio.
        if ("FS".equals(sendFlag)) {
            if (System.currentTimeMillis() - mDownTime >=
                    1000) {
                audio = item;
            }

        }

    }
    @Override
    public void onMessgae(int s) {

    }
    @Override
    public void onDecibelsChange(final double level) {
        // The callback may come from the recorder's thread, so the dialog is updated through a
        // handler on the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // While the press is cancelled, volume updates are ignored, which keeps the cancel
                // background set by onScroll.
                if (!"QX".equals(sendFlag)) {
                    if (progressDialog != null) {
                        // Volume maps to five backgrounds: 80 and up, 70 to 80, 60 to 70, 50 to
                        // 60, and below 50. For example, a level of 65 shows progress_round_50.
                        if (level >= 80) {
                            progressDialog.setBackground(R.drawable.progress_round_100);
                        } else if (level >= 70 && level < 80) {
                            progressDialog.setBackground(R.drawable.progress_round_75);
                        } else if (level >= 60 && level < 70) {
                            progressDialog.setBackground(R.drawable.progress_round_50);
                        } else if (level >= 50 && level < 60) {
                            progressDialog.setBackground(R.drawable.progress_round_25);
                        } else if (level < 50) {
                            progressDialog.setBackground(R.drawable.progress_round);
                        }
                    }
                }
            }
        });
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // A new press marks the clip as kept and records the press time before recording
            // begins.
            case MotionEvent.ACTION_DOWN:
                sendFlag ="FS";
                    mDownTime=System.currentTimeMillis();
                    try {
                        // Starts volume polling afresh, which also detects a missing recording
                        // permission; see getVocNum.
                        handler.removeCallbacks(runnable);
                        SPACE = 100;
                        getVocNum();
                        btn_recording.setText(getString(R.string.recording_up));
                        // If the recorder throws IllegalStateException on start, the catch below
                        // asks for permission and the dialog on the next line is never shown.
                        AudioRecord.getInst().start(this);
                        startProgressDialog(R.drawable.progress_round);
                    } catch (IllegalStateException e) {
                        AskForPermission("录音", 1);
                    }
                   break;

            case MotionEvent.ACTION_UP:
                // The dialog is closed on every release, before the branch on how the press ended.
                stopProgressDialog();
                // Slid up before release: the clip is stopped and discarded, and the button offers
                // a new recording.
                if (sendFlag.equals("QX")) {
                    try {
                        AudioRecord.getInst().stop();

                    } catch (IllegalStateException e) {
                        btn_recording.setText(R.string.recording);
                        break;
                    }
                    btn_recording.setText(getString(R.string.repeat_recording));
                    return gd.onTouchEvent(event);
                } else if (System.currentTimeMillis() - mDownTime <
                        1000) {
                    // Held under 1000 ms, for example released 600 ms after the press: the flag
                    // turns to "QX" so onSuccess drops the clip.
                    sendFlag ="QX";
                    btn_recording.setText(getString(R.string.recording_short));
                    try {
                        AudioRecord.getInst().stop();

                    } catch (IllegalStateException e) {
                        btn_recording.setText(R.string.recording);
                        break;
                    }
                    return gd.onTouchEvent(event);
                } else {
                    try {
                        AudioRecord.getInst().stop();

                    } catch (IllegalStateException e) {
                        btn_recording.setText(R.string.recording);
                        break;
                    }
                    // Held a second or more: the play button appears, and the clip is kept once
                    // onSuccess runs.
                    btn_paly.setVisibility(View.VISIBLE);
                    btn_recording.setText(getString(R.string.repeat_recording));
                    break;
                }
            // A cancelled gesture stops recording and drops the clip; if stop throws, the flag,
            // label and dialog are left as they were.
            case MotionEvent.ACTION_CANCEL:
                try {
                    AudioRecord.getInst().stop();
                } catch (IllegalStateException e) {
                    break;
                }
                sendFlag = "QX";
                btn_recording.setText(R.string.recording);
                stopProgressDialog();
                break;
        }
        // All other actions, such as moves, go to the gesture detector, which drives onScroll.
        return gd.onTouchEvent(event);
    }
    @Override
    public boolean onDown(MotionEvent e) {

        return false;
    }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    // 上滑超过100像素时取消发送
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // e1 is the press that started the gesture, so the distance is measured from the press
        // point: a press at y 500 moved to y 380 gives 120 and cancels. Sliding back to within 100
        // pixels restores "FS". Either change happens only while the dialog is up.
        if (e1.getY() - e2.getY() > 100) {

            if (progressDialog != null) {
                progressDialog.setBackground(R.drawable.progress_round_cancel);
                progressDialog.setCancelable(false);
                sendFlag = "QX";
            }
        } else {
            if (progressDialog != null) {
                progressDialog.setBackground(R.drawable.progress_round);
                progressDialog.setCancelable(false);
                sendFlag = "FS";
            }
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }
    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        return false;
    }
    /**
     * The polling delay starts at 100 ms and grows by 100 after each poll; the poll at 600 is the
     * last.
     */
    private int SPACE = 100;// 间隔取样时间

    Handler handler = new Handler();
    /**
     * Posted by getVocNum to run the next volume poll after SPACE milliseconds.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getVocNum();
        }
    };

    // 定时读取录音音量，间隔逐次加长
    private void getVocNum() {
        // Polls run at SPACE 100, 200, 300, 400, 500 and 600, with waits of 100 to 500 ms between
        // them, so the final check comes about 1500 ms after the press.
        int vocNum = AudioRecord.getInst().getVocNum();

        // 间隔到600时检查完即停止轮询
        if (SPACE < 600) {
            handler.postDelayed(runnable, SPACE);
        }
        // 间隔到600时仍为0，视为没有获得录音权限
        if (SPACE == 600 && vocNum == 0) {
            // The dialog is closed, the clip dropped and the recorder stopped; a failure to stop
            // is ignored here.
            stopProgressDialog();
            // The next press resets the delay to 100 ms again (onTouch).
            SPACE = 100;
            sendFlag = "QX";
            AskForPermission("录音", 1);
            try {
                AudioRecord.getInst().stop();
            } catch (IllegalStateException e) {
            }
            btn_recording.setText(R.string.recording);
        }
        // The delay grows after the check, so each call compares the delay it was scheduled with.
        // After a final zero check, the reset 100 becomes 200, which the next press sets back to
        // 100.
        SPACE = SPACE + 100;
    }
}
