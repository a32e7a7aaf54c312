/*
 * Power-save settings for one device: an on/off toggle and a time window, 22:00 to 07:00 by
 * default. Only the first AdvanceRate of the saveData extra is used. When saveData is empty, the
 * first toggle tap asks BusinessManager to insert a record; the AdvanceUpdateEvent reply supplies
 * its id, and the chosen open state is then sent with sendAdvanceMakeRate, whose result arrives as
 * AdvanceMakeAdvanceRateEvent. pendingInsert tells this screen's own insert apart from one made by
 * PowerSaveTimeActivity, which edits the window through startActivityForResult.
 */
package com.dralatro.parenjoy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.AdvanceRate;
import com.dralatro.parenjoy.bean.event.AdvanceMakeAdvanceRateEvent;
import com.dralatro.parenjoy.bean.event.AdvanceUpdateEvent;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.utils.AppContext;
import com.dralatro.parenjoy.utils.STContext;

import de.greenrobot.event.EventBus;

import java.util.List;

public class PowerSaveActivity extends TitleBaseFragmentActivity {
    private RelativeLayout rl_power_save_time;
    private ToggleButton checkSwitchButton;
    private Boolean isOpen = false;
    /**
     * Times are kept as HH:mm; ":00" is appended when they are sent, giving for example
     * "22:00:00".
     */
    private String start_time = "22:00";
    private String end_time = "07:00";
    private TextView tv_start, tv_end;
    /**
     * Request code for PowerSaveTimeActivity, checked in onActivityResult.
     */
    public static int POWER_SAVE_TIME = 300;
    /**
     * Only element 0 is read. While the list is empty, this screen holds no record id, so a toggle
     * tap inserts a record instead of updating one.
     */
    private List<AdvanceRate> saveData;
    private String device_id;
    private String userId;
    /**
     * Toggle state captured at tap time and read later, when the insert reply arrives.
     */
    private Boolean switchFlag;
    private boolean pendingInsert; // 开关新建了记录，等待 AdvanceUpdateEvent

    public void onEventMainThread(AdvanceUpdateEvent event) {
        closeRoundProcessDialog();
        // Without a pending insert, the reply comes from PowerSaveTimeActivity's save. On success
        // with no record yet, its new id is kept as open and the toggle is checked. Other cases
        // are ignored apart from closing the dialog.
        if (!pendingInsert) {
            // PowerSaveTimeActivity 的保存：它新建的记录已开启，本页之后的开关改这条记录
            if (event.code.equals("1") && saveData.size() == 0) {
                keepRecord(event.advancedId, "1");
                checkSwitchButton.setChecked(true);
            }
            return;
        }
        pendingInsert = false;
        // On success, the state captured at the tap is stored with the new id and then sent to the
        // server; the dialog is shown again until AdvanceMakeAdvanceRateEvent closes it. For
        // example, a tap that turns the toggle on sends "1". On any other code, saveData stays
        // empty, so the next tap inserts again.
        if (event.code.equals("1")) {
            String open = "";
            if (switchFlag){
                open = "1";
            }else {
                open = "0";
            }
            String advanceId = event.advancedId;
            keepRecord(advanceId, open);
            BusinessManager.getInst().sendAdvanceMakeRate(open, userId, device_id, advanceId);
            showRoundProcessDialog(this,false);
        }
    }

    /** 新记录放进 saveData，本页之后的开关和省电时间都改这条记录 */
    private void keepRecord(String advancedId, String open) {
        AdvanceRate rate = new AdvanceRate();
        rate.advancedId = advancedId;
        rate.isopen = open;
        saveData.add(rate);
    }

    public void onEventMainThread(AdvanceMakeAdvanceRateEvent event) {
        closeRoundProcessDialog();
        // Only code "1" counts as success; every other code shows the failure toast.
        if (event.code.equals("1")) {
            AppContext.getInst().showToast("设置成功");
        }else {
            AppContext.getInst().showToast("设置失败");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_save);
        EventBus.getDefault().register(this);
        initActionBar(getWindow().getDecorView(), "省电模式", R.drawable.default_btn_back_style, -1, -1, -1);
        // The caller must put a "saveData" list, because the size checks below read it directly.
        saveData = (List<AdvanceRate>) getIntent().getSerializableExtra("saveData");
        device_id = getIntent().getStringExtra("device_id");
        userId = STContext.getInst().getUser().getUserId();
        initView();
    }

    public void initView() {
        checkSwitchButton = (ToggleButton) findViewById(R.id.checkSwithcButton);
        rl_power_save_time = (RelativeLayout) findViewById(R.id.rl_power_save_time);
        tv_start = (TextView) findViewById(R.id.tv_start_time);
        tv_end = (TextView) findViewById(R.id.tv_end_time);
        rl_power_save_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //修改省电时间
                Intent intent = new Intent(PowerSaveActivity.this, PowerSaveTimeActivity.class);
                intent.putExtra("startTime", start_time);
                intent.putExtra("endTime", end_time);
                intent.putExtra("deviceId",device_id);
                String advancedId="";
                // With a record, its id and isopen are passed to the time screen; without one,
                // advancedId is "" and no isOpen extra is sent.
                if (saveData.size() != 0) {
                    advancedId=saveData.get(0).advancedId;
                    intent.putExtra("isOpen",saveData.get(0).isopen);
                }
                intent.putExtra("advancedId",advancedId);
                startActivityForResult(intent, POWER_SAVE_TIME);
            }
        });
        checkSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRoundProcessDialog(PowerSaveActivity.this,false);
                // isChecked already returns the new state here, because ToggleButton flips itself
                // before its click listener runs.
                switchFlag = checkSwitchButton.isChecked();
                String advancedId="";
                if (saveData.size() == 0) {
                    pendingInsert = true;
                    BusinessManager.getInst().sendAdvanceInsertAndUpdate(device_id, advancedId, start_time + ":00", end_time + ":00", "", "", userId, "1", "1");
                }else {
                    String open = "";
                    if (switchFlag){
                        open = "1";
                    }else {
                        open = "0";
                    }
                    BusinessManager.getInst().sendAdvanceMakeRate(open, userId, device_id, saveData.get(0).advancedId);
                    // The local isopen changes right away, before the server answers, so the time
                    // screen opened later receives the new state.
                    saveData.get(0).isopen = open;
                }

            }
        });
        // Only a stored record sets the initial state: the toggle is on only for isopen "1", and
        // the labels take on or off colors to match. The times keep the first five characters, so
        // "22:30:00" becomes "22:30", which requires both strings to be at least five characters
        // long.
        if (saveData.size()!=0){
            //获取省电状态
            if (saveData.get(0).isopen.equals("1")){
                isOpen = true;
            }else {
                isOpen = false;
            }
            checkSwitchButton.setChecked(isOpen);
            if (isOpen){
                tv_start.setTextColor(getResources().getColor(R.color.default_feature_color));
                tv_end.setTextColor(getResources().getColor(R.color.default_feature_color));
            }else {
                tv_start.setTextColor(getResources().getColor(R.color.locate_frequency_color));
                tv_end.setTextColor(getResources().getColor(R.color.locate_frequency_color));
            }
            start_time = saveData.get(0).startTime.substring(0,5);
            end_time=saveData.get(0).stopTime.substring(0,5);
            tv_start.setText(start_time);
            tv_end.setText(end_time);

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the local fields and labels change.
        if (resultCode == RESULT_OK) {
            if (requestCode == POWER_SAVE_TIME) {
                start_time = data.getExtras().getString("start_time");
                end_time = data.getExtras().getString("end_time");
                tv_start.setText(start_time);
                tv_end.setText(end_time);
            }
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
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus stops delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
