/*
 * Personal center screen: shows the logged-in user's name, icon and points, an unread-message
 * badge and an image carousel, plus rows that open other screens, clear cached data, open
 * feedback, call a service number or switch the map provider. Data arrives through EventBus:
 * onCreate registers, then asks BusinessManager for carousel items tagged "-2" and for the point
 * total, and the replies come back as events handled on the main thread. The unread count lives in
 * MyDatabase under "xiaoxi" and feeds the badge. The map choice is a MyDatabase flag, "0" for
 * bt_baidu and "1" for bt_google, and takes effect after a restart.
 */
package com.dralatro.parenjoy.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jauker.widget.BadgeView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.ADInfo;
import com.dralatro.parenjoy.bean.News;
import com.dralatro.parenjoy.bean.event.MessageBoxEvent;
import com.dralatro.parenjoy.bean.event.NewDynamicEvent;
import com.dralatro.parenjoy.bean.event.PointUserTotalEvent;
import com.dralatro.parenjoy.bean.event.QuitLoginEvent;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.utils.AppContext;
import com.dralatro.parenjoy.utils.DateUtil;
import com.dralatro.parenjoy.utils.MyDatabase;
import com.dralatro.parenjoy.utils.STContext;
import com.dralatro.parenjoy.utils.ViewFactory;
import com.dralatro.parenjoy.view.CycleViewPager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心
 */
public class PersonalCenterActivity extends TitleBaseFragmentActivity implements View.OnClickListener {

    /**
     * A fragment looked up from the layout, not a plain view. It is hidden when the carousel reply
     * is empty and filled by initialize otherwise.
     */
    private CycleViewPager cycleViewPager;// 广告图片控件
    private ViewPager vp_recycle_view;
    private RelativeLayout relativeLayout1, relativeLayout2, relativeLayout3, relativeLayout4, relativeLayout5,
            relativeLayout6, relativeLayout7, relativeLayout9, relativeLayout8;
    private RelativeLayout rela_health, rl_xiaoxi;
    /**
     * Created in onCreate but attached to rl_xiaoxi only when setBadgeView finds a positive count.
     */
    private BadgeView badge; //徽标数字
    /**
     * News items gathered from carousel replies. Each NewDynamicEvent tagged "-2" appends to this
     * list, and the click listener indexes it with the same positions as infos.
     */
    private List<News> list = new ArrayList<News>();
    private List<ADInfo> infos = new ArrayList<ADInfo>();
    private String TAG = "PersonalCenterActivity";
    private ImageView iv_user_icon;

    private TextView tv_username, tv_integral;
    private Button bt_baidu, bt_google;


    /**
     * Default number for the call dialog. It is replaced by telBean.tel when that is non-empty,
     * and the replacement stays for later taps.
     */
    String tel = "400-000-0000";

    // 触发获取轮播图事件
    public void onEventMainThread(NewDynamicEvent event) {
        // Only replies tagged "-2" belong to the request sent in onCreate; other ids are ignored.
        // A reply that leaves the list empty hides the pager instead of building pages.
        if (event.id.equals("-2")) {
            list.addAll(event.data);
            if (list.size() == 0) {
                cycleViewPager.hide();
            } else {
                initialize();
            }
        }
    }

    // 退出登录时关闭
    public void onEventMainThread(QuitLoginEvent event) {
        // Logging out elsewhere closes this screen too.
        finish();
    }

    // 触发获取消息事件
    public void onEventMainThread(MessageBoxEvent event) {
        // Each MessageBoxEvent, including the one this screen posts when the system message row is
        // opened, re-reads the stored count.
        setBadgeView();
    }

    // 触发积分获取事件
    @SuppressWarnings("static-access")
    public void onEventMainThread(PointUserTotalEvent event) {
        // A null point leaves the previous text in place.
        if (event.point != null)
            tv_integral.setText("积分:" + event.point);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        // Registration comes before the two requests below, so their reply events can be delivered
        // to this activity.
        EventBus.getDefault().register(this);
        // 获得viewpager
        cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);

        relativeLayout1 = (RelativeLayout) findViewById(R.id.rel_layout1);
        relativeLayout2 = (RelativeLayout) findViewById(R.id.rel_layout2);
        relativeLayout3 = (RelativeLayout) findViewById(R.id.rel_layout3);
        relativeLayout4 = (RelativeLayout) findViewById(R.id.rel_layout4);
        relativeLayout5 = (RelativeLayout) findViewById(R.id.rel_layout5);
        relativeLayout6 = (RelativeLayout) findViewById(R.id.rel_layout6);
        relativeLayout7 = (RelativeLayout) findViewById(R.id.rel_layout7);
        relativeLayout8 = (RelativeLayout) findViewById(R.id.rel_layout8);
        relativeLayout9 = (RelativeLayout) findViewById(R.id.rel_layout9);
        rela_health = (RelativeLayout) findViewById(R.id.rela_health);
        rl_xiaoxi = (RelativeLayout) findViewById(R.id.rl_xiaoxi);
        bt_baidu = (Button) findViewById(R.id.bt_baidu);
        bt_google = (Button) findViewById(R.id.bt_google);

        BusinessManager.getInst().sendCarouselDynamic("-2");
        BusinessManager.getInst().sendpoint_userTotal();
        // Any flag other than "0" highlights the Google side of the toggle.
        if (MyDatabase.getInst().getMapFlag().equals("0")) {
            setBaiduButton();
        } else {
            setGoogleButton();
        }
        bt_baidu.setOnClickListener(this);
        bt_google.setOnClickListener(this);

        iv_user_icon = (ImageView) findViewById(R.id.iv_user_icon);
        badge = new BadgeView(getApplication());

        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_integral = (TextView) findViewById(R.id.tv_integral);

        relativeLayout1.setOnClickListener(this);
        relativeLayout2.setOnClickListener(this);
        relativeLayout3.setOnClickListener(this);
        relativeLayout4.setOnClickListener(this);
        relativeLayout5.setOnClickListener(this);
        relativeLayout6.setOnClickListener(this);
        relativeLayout7.setOnClickListener(this);
        relativeLayout8.setOnClickListener(this);
        rela_health.setOnClickListener(this);

        initActionBar(getWindow().getDecorView(), getString(R.string.personal_center),
                R.drawable.default_btn_back_style, -1, -1);
        // Name and icon are set here and again in onStart.
        String icon = STContext.getInst().getUser().getIcon();
        ImageLoader.getInstance().displayImage(icon, iv_user_icon, AppContext.getInst().optionsRound);
        String userName = STContext.getInst().getUser().getUserName();
        tv_username.setText(userName);
    }

    @Override
    protected void onStart() {
        // onStart runs on the first show and on every return to this screen, so name or icon
        // changes made elsewhere show up. The unread badge is refreshed here as well.
        String userName = STContext.getInst().getUser().getUserName();
        tv_username.setText(userName);
        String icon = STContext.getInst().getUser().getIcon();
        ImageLoader.getInstance().displayImage(icon, iv_user_icon, AppContext.getInst().optionsRound);
        super.onStart();
        setBadgeView();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. An id without a case falls to default and does
        // nothing.
        switch (view.getId()) {
            case R.id.rel_layout1:
                Intent intent = new Intent();
                intent.setClass(this, MessActivity.class);
                startActivity(intent);
                break;
            case R.id.rel_layout2:
                Intent systemIntent = new Intent();
                systemIntent.setClass(this, MessageSystemActivity.class);
                startActivity(systemIntent);
                // Opening the system messages resets the "xiaoxi" count to 0. The event posted
                // next makes every subscriber refresh its badge, which hides the badge on this
                // screen.
                MyDatabase.getInst().updateMessageBox("xiaoxi", 0);
                EventBus.getDefault().post(new MessageBoxEvent("xiaoxi"));
                break;
            case R.id.rel_layout3:
                Intent dynamicIntent = new Intent();
                dynamicIntent.setClass(this, NewDynamicActivity.class);
                startActivity(dynamicIntent);
                break;
            case R.id.rela_health:
                Intent healthIntent = new Intent(this, HealthInfoActivity.class);
                startActivity(healthIntent);
                break;
            case R.id.bt_baidu:
                // Only acts when the flag is "1"; tapping the already selected side does nothing.
                // The dialog is shown, the button restyled and the flag saved before the user
                // answers, so choosing 否 still keeps the new flag for the next start.
                if (MyDatabase.getInst().getMapFlag().equals("1")) { // 当前正为谷歌地图
                    showRestartDialog();
                    setBaiduButton();
                    MyDatabase.getInst().saveMapFlag("0");
                }
                break;
            case R.id.bt_google:
                if (MyDatabase.getInst().getMapFlag().equals("0")) {
                    // 当前正为百度地图
                    GoogleApiAvailability google = GoogleApiAvailability.getInstance();
                    // The flag moves to "1" only when both checks pass. Otherwise a toast explains
                    // why and the flag stays "0".
                    if (google.getOpenSourceSoftwareLicenseInfo(this) == null) {// 如果没有GMS，不支持谷歌地图的选项
                        AppContext.getInst().showToast("没有google play服务，不支持谷歌地图");

                    } else {
                        if (google.isGooglePlayServicesAvailable(this) != com.google.android.gms.common.ConnectionResult.SUCCESS) {
                            AppContext.getInst().showToast("google play服务不是最新的，请更新后重试");
                        } else {
                            showRestartDialog();
                            setGoogleButton();
                            MyDatabase.getInst().saveMapFlag("1"); // 更新到谷歌地图
                        }
                    }
                }
                break;
            case R.id.rel_layout4:
                new AlertDialog.Builder(this).setTitle("确认清除缓存").setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @SuppressWarnings("static-access")
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // A cutoff is computed from the current time in milliseconds and 720 by
                        // DateUtil.getminusTime and passed to deletePosition. deleteMessage and
                        // deleteMessageBox are called without any cutoff.
                        String begin = DateUtil.getminusTime(System.currentTimeMillis() + "", 720);
                        MyDatabase.getInst().deleteMessage();
                        MyDatabase.getInst().deleteMessageBox();
                        MyDatabase.getInst().deletePosition(begin);
                        AppContext.getInst().showToast(R.string.cache_complete);
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                }).show();
                break;
            case R.id.rel_layout5:
                // Opens the feedback screen provided by FeedbackAPI.
                FeedbackAPI.openFeedbackActivity(this);
                break;
            case R.id.rel_layout6:
                Intent aboutIntent = new Intent();
                aboutIntent.setClass(this, AboutActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.rel_layout7:
                // The stored number wins whenever it is non-empty. Otherwise the last value of tel
                // is used, which starts as the default.
                if (!TextUtils.isEmpty(STContext.getInst().telBean.tel))
                    tel = STContext.getInst().telBean.tel;
                new AlertDialog.Builder(this).setTitle("提示").setMessage("拨打 " + tel + "?")
                        .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                                // The call starts directly only if CALL_PHONE is granted; otherwise the
                                // dialer opens with the number.
                                if (ActivityCompat.checkSelfPermission(PersonalCenterActivity.this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                                    startActivity(intent);
                                else
                                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
                break;
            case R.id.rel_layout8:
                Intent manualIntent = new Intent();
                manualIntent.setClass(this, WebViewActivity.class);
                // The manual page URL is built from AppContext.SERVER_HOST on port 8080 and shown
                // in WebViewActivity under the manual title.
                manualIntent.putExtra("url", "http://" + AppContext.SERVER_HOST + ":8080/app/useBook/useBook.html");
                manualIntent.putExtra("title", getString(R.string.manual));
                startActivity(manualIntent);
                break;
            default:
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

    /**
     * Pager pages: one extra copy of the last image at the front and one of the first image at the
     * end, around the real images.
     */
    private List<ImageView> views = new ArrayList<ImageView>();

    // 初始化轮播图
    private void initialize() {

        // One ADInfo is made per news item, holding its title image URL. The content label is only
        // the index.
        for (int i = 0; i < list.size(); i++) {
            ADInfo info = new ADInfo();
            info.setUrl(list.get(i).getTitleImageUrl());
            info.setContent("图片-->" + i);
            infos.add(info);
        }

        // 将最后一个ImageView添加进来
        views.add(ViewFactory.getImageView(this, infos.get(infos.size() - 1).getUrl()));
        for (int i = 0; i < infos.size(); i++) {
            views.add(ViewFactory.getImageView(this, infos.get(i).getUrl()));
        }
        // 将第一个ImageView添加进来
        views.add(ViewFactory.getImageView(this, infos.get(0).getUrl()));

        // 设置循环，在调用setData方法前调用
        cycleViewPager.setCycle(true);
        cycleViewPager.setData(views, infos, mAdCycleViewListener);
        cycleViewPager.setWheel(true);
        cycleViewPager.setTime(5000);
        cycleViewPager.setIndicatorCenter();
    }

    /**
     * Clicks map back to news items. The position includes the leading copy, so 1 is subtracted
     * and the result is taken modulo infos.size(). With three items, position 1 gives index 0 (A),
     * and position 4, the trailing copy of A, gives 3 % 3 = 0. Clicks are ignored when the pager
     * is not cycling.
     */
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

        @Override
        public void onImageClick(ADInfo info, int position, View imageView) {
            if (cycleViewPager.isCycle()) {
                position = position - 1;
                Intent intent = new Intent();
                intent.setClass(PersonalCenterActivity.this, WebViewActivity.class);
                intent.putExtra("title", list.get(position % infos.size()).getTitle());
                intent.putExtra("url", list.get(position % infos.size()).getActionUrl());
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus stops delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The two methods set the two-segment map toggle: the selected side gets its *_selected
     * background and white text, and the other side gets the plain background and feature color.
     */
    private void setBaiduButton() {
        bt_baidu.setBackgroundResource(R.drawable.button_left_selected);
        bt_baidu.setTextColor(getResources().getColor(R.color.default_white_color));
        bt_google.setBackgroundResource(R.drawable.button_right);
        bt_google.setTextColor(getResources().getColor(R.color.default_feature_color));
    }

    public void setGoogleButton() {
        bt_baidu.setBackgroundResource(R.drawable.button_left);
        bt_baidu.setTextColor(getResources().getColor(R.color.default_feature_color));
        bt_google.setBackgroundResource(R.drawable.button_right_selected);
        bt_google.setTextColor(getResources().getColor(R.color.default_white_color));

    }

    // 提示重启应用对话框
    public void showRestartDialog() {
        new AlertDialog.Builder(this).setTitle(getString(R.string.is_restart)).setPositiveButton("是", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                restartApplication();
            }
        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        }).show();
    }

    private void restartApplication() {
        // The launch intent from getLaunchIntentForPackage already carries FLAG_ACTIVITY_NEW_TASK.
        // Adding CLEAR_TASK makes the app start again on a fresh task, so the newly saved map flag
        // is read on that start.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }

    public void setBadgeView() {
        // A count of zero or less hides the badge. A positive count shows the number in a red
        // rounded badge placed left and vertically centered on the message row.
        int recordnumber = MyDatabase.getInst().getMessageBox("xiaoxi");
        if (recordnumber <= 0) {
            badge.setVisibility(View.GONE);//先设置不可见

        } else {
            badge.setBadgeGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);//设置位置，此处为左侧垂直居中
            badge.setText(String.valueOf(recordnumber));
            badge.setTextSize(10);
            badge.setVisibility(View.VISIBLE);
            badge.setBackground(10, Color.RED);
            badge.setTargetView(rl_xiaoxi);
        }
    }
}
