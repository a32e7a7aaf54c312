/*
 * Settings hub that lists the user's devices from MyDatabase, badges the unread count of the
 * "xiaoxi" message box, and opens five sub-screens from fixed rows. Tapping a device sends a
 * device-info query and remembers which entry was asked about. The DeviceInfoEvent that follows
 * opens DeviceSettingActivity for it. Device-list events and onStart reload the list from the
 * database, and message-box events and onStart redraw the badge.
 */
package com.dralatro.parenjoy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.readystatesoftware.viewbadger.BadgeView;
import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.adapter.CareListAdapter;
import com.dralatro.parenjoy.bean.UserDeviceBean;
import com.dralatro.parenjoy.bean.event.DeviceInfoEvent;
import com.dralatro.parenjoy.bean.event.DeviceListEvent;
import com.dralatro.parenjoy.bean.event.DeviceListRefreshEvent;
import com.dralatro.parenjoy.bean.event.MessageBoxEvent;
import com.dralatro.parenjoy.bean.event.QuitLoginEvent;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.utils.MyDatabase;
import com.dralatro.parenjoy.view.MyListView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SetInfomationActivity extends TitleBaseFragmentActivity implements View.OnClickListener {

    String tel = "10086";

    private RelativeLayout relativeLayout1, relativeLayout2, relativeLayout3, relativeLayout4, relativeLayout5;
    private ImageView next_btn2;
    private MyListView listview;
    private CareListAdapter adapter;
    private BadgeView badge;
    private List<UserDeviceBean> deviceList;
    private String userDeviceId, remark;
    // 点击列表时查询的设备；只对这次查询的回复打开设备设置（设备设置页自己的查询回复不再响应）
    private String type, queryId;

    public void onEventMainThread(DeviceListEvent event) {
        closeRoundProcessDialog();
        deviceList = MyDatabase.getInst().getDeviceList();
        adapter.refresh(deviceList);
    }

    /**
     * Closes this screen when a logout is announced.
     */
    public void onEventMainThread(QuitLoginEvent event) {
        closeRoundProcessDialog();
        finish();
    }

    /**
     * Zero or below hides the badge; any positive count is shown at the top right. onStart repeats
     * this so the badge is current whenever the screen becomes visible.
     */
    public void onEventMainThread(MessageBoxEvent event) {
        closeRoundProcessDialog();
        adapter.refresh(deviceList);
        int recordnumber = MyDatabase.getInst().getMessageBox("xiaoxi");
        if (recordnumber <= 0) {
            badge.hide();
        } else {
            badge.setText(String.valueOf(recordnumber));
            badge.setBadgeMargin(0);
            badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
            badge.setTextSize(10);
            badge.show();
        }
    }

    public void onEventMainThread(DeviceInfoEvent event) {
        // Only the first DeviceInfoEvent after a tap is acted on. queryId is cleared once it is
        // put in the intent, and the event's content is not inspected. Later replies are therefore
        // ignored until the next tap.
        if (queryId == null) return;
        closeRoundProcessDialog();
        Intent intent = new Intent();
        intent.setClass(getApplication(), DeviceSettingActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", queryId);
        queryId = null;
        intent.putExtra("userDeviceId", userDeviceId);
        intent.putExtra("remark", remark);
        startActivity(intent);
    }

    public void onEventMainThread(DeviceListRefreshEvent event) {
        closeRoundProcessDialog();
        deviceList = MyDatabase.getInst().getDeviceList();
        adapter.refresh(deviceList);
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
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Stays registered until onDestroy, so the handlers keep firing while screens started from
        // here are in front.
        EventBus.getDefault().register(this);
        listview = (MyListView) findViewById(R.id.list_view);
        relativeLayout1 = (RelativeLayout) findViewById(R.id.rel_layout1);
        relativeLayout2 = (RelativeLayout) findViewById(R.id.rel_layout2);
        relativeLayout3 = (RelativeLayout) findViewById(R.id.rel_layout3);
        relativeLayout4 = (RelativeLayout) findViewById(R.id.rel_layout4);
        relativeLayout5 = (RelativeLayout) findViewById(R.id.rel_layout5);
        next_btn2 = (ImageView) findViewById(R.id.next_btn2);
        initActionBar(getWindow().getDecorView(), getString(R.string.setting), R.drawable.default_btn_back_style, -1, -1);

        deviceList = MyDatabase.getInst().getDeviceList();
        adapter = new CareListAdapter(this, deviceList);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserDeviceBean bean = (UserDeviceBean) parent.getItemAtPosition(position);
                userDeviceId = bean.userDeviceId;
                remark = bean.remark;
                type = bean.type;
                // Type "1" identifies the entry by its device id, any other type by the other
                // user's id. For example, a type "1" bean with deviceId "D" sets queryId "D". Both
                // ids go into the query either way.
                queryId = TextUtils.equals("1", bean.type) ? bean.deviceId : bean.toUserId;
                BusinessManager.getInst().sendDeviceQueryDeviceInfo(bean.type, bean.deviceId, bean.toUserId);
                showRoundProcessDialog(SetInfomationActivity.this, false);
            }
        });
        // Created here because onStart, which follows onCreate, already uses the badge.
        badge = new BadgeView(this, next_btn2);
        relativeLayout1.setOnClickListener(this);
        relativeLayout2.setOnClickListener(this);
        relativeLayout3.setOnClickListener(this);
        relativeLayout4.setOnClickListener(this);
        relativeLayout5.setOnClickListener(this);
    }


    /**
     * 当消息页面被点击进来了，回到这里把tag点掉
     */
    @Override
    protected void onStart() {
        super.onStart();
        int recordnumber = MyDatabase.getInst().getMessageBox("xiaoxi");
        if (recordnumber <= 0) {
            badge.hide();
        } else {
            badge.setText(String.valueOf(recordnumber));
            badge.setBadgeMargin(0);
            badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
            badge.setTextSize(10);
            badge.show();
        }
        // Reloaded on every start, so bindings changed on other screens show up on return.
        deviceList = MyDatabase.getInst().getDeviceList();
        adapter.refresh(deviceList);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rel_layout1:
                intent = new Intent();
                intent.setClass(this, BindCareScanActivity.class);
                startActivity(intent);
                break;
            case R.id.rel_layout2:
                intent = new Intent();
                intent.setClass(this, MessActivity.class);
                startActivity(intent);
                break;
            case R.id.rel_layout3:
                intent = new Intent();
                intent.setClass(this, MessageSystemActivity.class);
                startActivity(intent);
                // Opening system messages zeroes the stored count and posts MessageBoxEvent. This
                // activity is itself registered, so its own handler then hides the badge.
                MyDatabase.getInst().updateMessageBox("xiaoxi", 0);
                EventBus.getDefault().post(new MessageBoxEvent("xiaoxi"));
                break;
            case R.id.rel_layout4:
                intent = new Intent();
                intent.setClass(this, TechnicalSupportActivity.class);
                startActivity(intent);
                break;
            case R.id.rel_layout5:
                intent = new Intent();
                intent.setClass(this, SystemSettingActivity.class);
                startActivity(intent);
                break;
        }
    }
}
