/*
 * Form for creating or editing one scheduled sport entry: start time, end time, description and
 * update rate. When opened from SportActivity with a non-empty advancedId extra, the form is
 * pre-filled from the extras. Otherwise the defaults are 10:00 to 11:00 every 10 minutes. One time
 * picker serves both time rows, and pvType, set just before it is shown, decides which field a
 * pick writes. The options picker maps five labels to millisecond rates. Save sends an
 * insert-or-update request and waits for AdvanceUpdateEvent; on code "1" it returns the values
 * with RESULT_OK and finishes.
 */
package com.dralatro.parenjoy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.event.AdvanceUpdateEvent;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.utils.AppContext;
import com.dralatro.parenjoy.utils.STContext;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SportSetActivity extends TitleBaseFragmentActivity implements View.OnClickListener{
    private RelativeLayout rl_start_time,rl_end_time,rl_locate_frequency;
    private EditText et_sport;
    //开始时间
    private TextView tv_start_time;
    private TextView tv_end_time;
    private TextView tv_locate_frequency;
    private String start_time = "10:00";
    private String end_time = "11:00";
    private String locate_frequency = "10分钟";
    /**
     * Milliseconds as text, matching the label above: 600000 ms = 10 minutes.
     */
    private String update_frequency = "600000";
    private String discribte = "";
    private String deviceId;
    /**
     * An empty id means a new entry; onCreate may set it to null when the extra is absent, and
     * save turns that null into an empty id.
     */
    private String advancedId = "" ;
    /**
     * Labels in the order of the cases in onOptionsSelect; the picked index selects both label and
     * rate.
     */
    private ArrayList<String> optionItem = new ArrayList<>();

    //选择时间弹出窗口
    private TimePickerView pvTime;
    //选择刷新频率弹出窗口
    private OptionsPickerView pvOptions;
    //1代表是调节开始时间，2 代表调节结束时间
    private int pvType = 1;


    public void onEventMainThread(AdvanceUpdateEvent event){
        closeRoundProcessDialog();
        // Any other code only closes the dialog, and the form stays open for another save.
        if (event.code.equals("1")){
            AppContext.getInst().showToast("新增数据成功");
            // A fresh intent carries the saved values back, using the same "HH:mm" times and
            // millisecond rate the user chose.
            Intent intent = new Intent();
            intent.putExtra("discribte",discribte);
            intent.putExtra("startTime",start_time);
            intent.putExtra("stopTime",end_time);
            intent.putExtra("rate",update_frequency);
            setResult(RESULT_OK,intent);
            finish();
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_set);
        EventBus.getDefault().register(this);
        initActionBar(getWindow().getDecorView(), getResources().getString(R.string.sport), R.drawable.default_btn_back_style, -1, -1,R.string.save);
        deviceId = getIntent().getStringExtra("deviceId");
        advancedId = getIntent().getStringExtra("advancedId");
        if (!TextUtils.isEmpty(advancedId)){
            // Extras come as "HH:mm:ss" from the list, and substring(0,5) keeps "HH:mm"; this
            // branch runs only when editing.
            start_time = getIntent().getStringExtra("startTime").substring(0,5);
            end_time = getIntent().getStringExtra("stopTime").substring(0,5);
            discribte = getIntent().getStringExtra("discribte");
            update_frequency = getIntent().getStringExtra("rate");
        }
        initView();
    }
    public void initView(){
        et_sport = (EditText)findViewById(R.id.et_sport);
        rl_start_time = (RelativeLayout)findViewById(R.id.rl_start_time);
        rl_start_time.setOnClickListener(this);
        rl_end_time = (RelativeLayout)findViewById(R.id.rl_end_time);
        rl_end_time.setOnClickListener(this);
        rl_locate_frequency = (RelativeLayout)findViewById(R.id.rl_locate_frequency);
        rl_locate_frequency.setOnClickListener(this);
        tv_start_time = (TextView)findViewById(R.id.tv_start_time);
        tv_end_time = (TextView)findViewById(R.id.tv_end_time);
        tv_locate_frequency = (TextView)findViewById(R.id.tv_locate_frequency);
        if (!TextUtils.isEmpty(discribte)){
            et_sport.setText(discribte);
        }
        tv_start_time.setText(start_time);
        tv_end_time.setText(end_time);
        // The initial label is derived from update_frequency, so an edited entry shows its stored
        // rate rather than the locate_frequency default.
        setLocateFrequency();

        //初始化时间控件
        pvTime = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
        pvTime.setCancelable(true);
        //初始化刷新频率选择滚轮控件
        pvOptions = new OptionsPickerView(this);
        optionItem.add(0,"2分钟耗电大");
        optionItem.add(1,"5分钟");
        optionItem.add(2,"10分钟");
        optionItem.add(3,"30分钟");
        optionItem.add(4,"1小时");
        pvOptions.setPicker(optionItem);
        pvOptions.setCyclic(false);
        pvOptions.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // HH is the 24-hour field, so a pick of 2:05 pm gives "14:05".
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                Toast.makeText(getApplicationContext(), format.format(date), Toast.LENGTH_SHORT).show();
                if (pvType == 1){
                    start_time = format.format(date);
                    tv_start_time.setText(start_time);
                }else if (pvType == 2){
                    end_time = format.format(date);
                    tv_end_time.setText(end_time);
                }
            }
        });
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int i,int option2,int options3) {
                // For example index 3 sets the label "30分钟" and the rate 1800000 = 30 × 60 × 1000
                // ms.
                switch (i){
                    case 0:
                        locate_frequency = "2分钟耗电大";
                        update_frequency = "120000";
                        break;
                    case 1:
                        locate_frequency = "5分钟";
                        update_frequency = "300000";
                        break;
                    case 2:
                        locate_frequency = "10分钟";
                        update_frequency = "600000";
                        break;
                    case 3:
                        locate_frequency = "30分钟";
                        update_frequency = "1800000";
                        break;
                    case 4:
                        locate_frequency = "1小时";
                        update_frequency = "3600000";
                        break;
                }
                tv_locate_frequency.setText(locate_frequency);
            }
        });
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
        super.onRight3ButtonClick();
        discribte = et_sport.getText().toString();
        // A null id would be passed on as null; "" keeps the request's id argument a string for a
        // new entry.
        if(advancedId == null){
            advancedId = "";
        }
       // ":00" adds seconds, so "10:00" is sent as "10:00:00".
       BusinessManager.getInst().sendAdvanceInsertAndUpdate
               (deviceId,advancedId,start_time + ":00",end_time + ":00",discribte,
                       update_frequency, STContext.getInst().getUser().getUserId(),"0","1");
        showRoundProcessDialog(this,false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){


            case R.id.rl_locate_frequency:

                pvOptions.show();

                break;
            case R.id.rl_start_time:
                // pvType must be set before show so the selection listener writes the start time.
                pvType = 1;
                pvTime.show();
                break;
            case R.id.rl_end_time:
                pvType = 2;
                pvTime.show();

                break;

        }

    }
    //设置定位频率的显示
    private void setLocateFrequency(){
        // Only these five rates set a label; any other value leaves the layout's own text in
        // place.
        if (update_frequency.equals("120000")){
            tv_locate_frequency.setText("2分钟");
        }else if(update_frequency.equals("300000")){
            tv_locate_frequency.setText("5分钟");
        }else if (update_frequency.equals("600000")){
            tv_locate_frequency.setText("10分钟");
        }else if (update_frequency.equals("1800000")){
            tv_locate_frequency.setText("30分钟");
        }else if (update_frequency.equals("3600000")){
            tv_locate_frequency.setText("1小时");
        }

    }

    @Override
    protected void onDestroy() {
    // Matches the register call in onCreate, so replies stop after the screen is destroyed.
    EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
