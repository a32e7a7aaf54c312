/*
 * Lets the user view and change a device's location-report interval, and opens the power-save and
 * sport-mode screens for that device. The device id, type and current interval label arrive as
 * intent extras. onStart asks BusinessManager for the power-save and sport status, and the
 * AdvanceEvent reply fills the two status labels and the lists passed on to the child screens.
 * Picking an interval sends a set-rate request, and its DeviceSetUpLocationRateEvent reply commits
 * the choice. Leaving by the title back button or the back key hands the committed label back to
 * the caller as the "frequency" result.
 */
package com.dralatro.parenjoy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.AdvanceRate;
import com.dralatro.parenjoy.bean.event.AdvanceEvent;
import com.dralatro.parenjoy.bean.event.DeviceSetUpLocationRateEvent;
import com.dralatro.parenjoy.bean.proctocol.device_setUpLocationRateBean;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.utils.AppContext;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LocateFrequencyActivity extends TitleBaseFragmentActivity implements View.OnClickListener{
    private RelativeLayout rl_locate_frequency;
    private RelativeLayout rl_power_save;
    private RelativeLayout rl_sport;

    private TextView tv_locate_frequency;
    private TextView tv_power_save;
    private TextView tv_sport;

    private ArrayList<String> optionItem = new ArrayList<String>();
    private String frequency  = "";

    /**
     * Index chosen in the picker. It is recorded before the request is sent so the reply handler
     * knows which label to show; it stays -1 until the first pick.
     */
    private int optionSelectedItem = -1;
    /**
     * Index of the last interval the device confirmed. It stays -1 until a reply with code 1
     * arrives, and only after that is a result returned to the caller.
     */
    private int optionSettedItem = -1;

    String sport;
    String power_save;
    String locate_frequency;

    OptionsPickerView pvOptions;

    public int POWER_SAVE_CODE=100;
    public int SPORT_CODE=200;
    public String TAG = "LocateFrequencyActivity";

    private String device_id;
    private String type;

    /**
     * Per-mode lists from the latest AdvanceEvent, forwarded as extras to the sport and power-save
     * screens; they are null until the first reply arrives.
     */
    private List<AdvanceRate> data;
    private List<AdvanceRate> saveData;
    /**
     * "1" means the mode is on; the value is kept from the last AdvanceEvent and passed to the
     * sport screen.
     */
    private String isMotionOpen="0";
    private String isSaveOpen="0";

    /**
     * Handles, on the main thread, the status reply to the request sent in onStart. Any code other
     * than "0" updates both labels (open text and feature color for "1", close text and the plain
     * color otherwise) and stores the flags and lists. Code "0" only dismisses the progress
     * dialog.
     */
    public void onEventMainThread(AdvanceEvent e) {
        Log.d(TAG,"onEventMainThread");
        closeRoundProcessDialog();
        if(!e.code.equals("0")) {
            //更新界面
           if (e.isMotionOpen.equals("1")) {
                tv_sport.setText(getResources().getString(R.string.open));
                tv_sport.setTextColor(getResources().getColor(R.color.default_feature_color));
            }else {
                tv_sport.setText(getResources().getString(R.string.close));
                tv_sport.setTextColor(getResources().getColor(R.color.locate_frequency_color));
            }
            if (e.isSaveOpen.equals("1")) {
                tv_power_save.setText(getResources().getString(R.string.open));
                tv_power_save.setTextColor(getResources().getColor(R.color.default_feature_color));

            }else {
                tv_power_save.setText(getResources().getString(R.string.close));
                tv_power_save.setTextColor(getResources().getColor(R.color.locate_frequency_color));
            }
            isMotionOpen=e.isMotionOpen;
            isSaveOpen=e.isSaveOpen;
            data=e.data;
            saveData=e.saveData;
            Log.d(TAG,"data:" + data.size());
            Log.d(TAG,"saveData"+saveData.size());

        }

    }

    /**
     * Reply to the set-rate request sent from the picker listener. Code 1 promotes the picked
     * index to the committed one and shows its label; for example, picking index 2 shows "30分钟"
     * and later returns it to the caller. Any other code keeps the previous label and committed
     * index and shows a failure toast.
     */
    public void onEventMainThread(DeviceSetUpLocationRateEvent e) {
        closeRoundProcessDialog();
        //如果处理成功
        if(e.code == 1){
            //更新界面
            optionSettedItem = optionSelectedItem;
            tv_locate_frequency.setText(optionItem.get(optionSelectedItem));
        }else{
            //提示处理失败
            AppContext.getInst().showToast(R.string.change_failed);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locate_frequency);
        // Registered here and unregistered in onDestroy, so replies reach this screen for its
        // whole lifetime, including while a child screen is on top.
        EventBus.getDefault().register(this);

        // 初始化标题栏
        initActionBar(getWindow().getDecorView(), getResources().getString(R.string.locate_frequency), R.drawable.default_btn_back_style, -1,-1);
        //获取设备信息（只在创建时读一次，返回本页时不重置已选的频率）
        locate_frequency = this.getIntent().getStringExtra("frequency");
        device_id = this.getIntent().getStringExtra("device_id");
        type = this.getIntent().getStringExtra("type");
        initView();
    }

    @Override
    protected void onStart() {

        super.onStart();
        //获取极度省电、运动模式是否开启，以及极度省电是否开启
        BusinessManager.getInst().sendAdvance(device_id);
        showRoundProcessDialog(this, false);
    }

    public void initView () {
        rl_locate_frequency = (RelativeLayout) this.findViewById(R.id.rl_locate_frequency);
        rl_locate_frequency.setOnClickListener(this);
        rl_power_save = (RelativeLayout)this.findViewById(R.id.rl_power_save);
        rl_power_save.setOnClickListener(this);
        rl_sport = (RelativeLayout)this.findViewById(R.id.rl_sport);
        rl_sport.setOnClickListener(this);

        tv_locate_frequency = (TextView)this.findViewById(R.id.tv_locate_frequency);
        tv_power_save = (TextView) this.findViewById(R.id.tv_power_save);
        tv_sport = (TextView) this.findViewById(R.id.tv_sport);

        // The caller's "60分钟" is shown as "1小时" so the label matches the picker's last item.
        if (locate_frequency.equals("60分钟")) {
            tv_locate_frequency.setText("1小时");
        }else {
            tv_locate_frequency.setText(locate_frequency);
        }



        pvOptions = new OptionsPickerView(this);
        // Item order must match the switch in the listener below, because the picked index selects
        // both the rate sent and the label shown.
        optionItem.clear();
        optionItem.add(0, "5分钟");
        optionItem.add(1, "10分钟");
        optionItem.add(2, "30分钟");
        optionItem.add(3, "1小时");

        pvOptions.setPicker(optionItem);
        pvOptions.setCyclic(false);
        pvOptions.setSelectOptions(0);
        pvOptions.setCancelable(true);
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int option3) {
                // Each index maps to a rate string equal to its label's duration in milliseconds;
                // for example, index 1, "10分钟", gives 10 × 60 × 1000 = 600000.
                optionSelectedItem = options1;
                switch (options1) {
                    case 0:
                        frequency = "300000";
                        break;
                    case 1:
                        frequency = "600000";
                        break;
                    case 2:
                        frequency = "1800000";
                        break;
                    case 3:
                        frequency = "3600000";
                        break;
                    default:
                        break;
                }

                //发送请求
                device_setUpLocationRateBean bean = new device_setUpLocationRateBean();
                bean.deviceId = device_id;
                bean.type = type;
                bean.locationRate = frequency;
                BusinessManager.getInst().sendDeviceSetUpLocationRate(bean);
                showRoundProcessDialog(LocateFrequencyActivity.this, false);
            }
        });
    }


    @Override
    public void onLeftButtonClick() {
        // The result carries the label of the committed interval, not the last pick, so a pick
        // that failed or got no reply is not reported back.
        if(optionSettedItem != -1){
            Intent intent = new Intent();
            intent.putExtra("frequency", optionItem.get(optionSettedItem));
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onRight1ButtonClick() {

    }

    @Override
    public void onRight2ButtonClick() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_locate_frequency:
                pvOptions.show();
                break;
            case R.id.rl_power_save:
                Intent intent = new Intent(LocateFrequencyActivity.this, PowerSaveActivity.class);
                intent.putExtra("device_id", device_id);
                // putExtra needs the Serializable overload, so the lists' runtime class must
                // implement Serializable or this cast throws ClassCastException. The device extra
                // is keyed "device_id" here but "deviceId" for the sport screen, and each key must
                // match what its child reads.
                intent.putExtra("saveData", (Serializable) saveData);
                startActivityForResult(intent, POWER_SAVE_CODE);

                break;
            case R.id.rl_sport:
                Intent sportIntent = new Intent(LocateFrequencyActivity.this, SportActivity.class);
                sportIntent.putExtra("deviceId", device_id);
                sportIntent.putExtra("isMotionOpen",isMotionOpen);
                sportIntent.putExtra("data", (Serializable) data);
                startActivityForResult(sportIntent,SPORT_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //点击了极度省电
        if (requestCode == POWER_SAVE_CODE) {

        //点击了运动模式
        }else if (requestCode == SPORT_CODE) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key mirrors onLeftButtonClick, so both exits report the same committed label
        // before finishing. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(optionSettedItem != -1){
                Intent intent = new Intent();
                intent.putExtra("frequency", optionItem.get(optionSettedItem));
                setResult(RESULT_OK, intent);
            }
            finish();
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }
}
