/*
 * Shows a device's scheduled sport entries (time window, rate in milliseconds, description,
 * on/off) in a swipe list, starting from the list passed in the launching intent. Each row can be
 * toggled, swiped to delete, or tapped to open SportSetActivity for editing; the add button opens
 * the same screen blank. Server replies arrive as EventBus events on the main thread. A toggle
 * reply reverts the row on failure, a delete reply removes the remembered row on success, and
 * AdvanceEvent replaces the whole list. The fields switchItem, isChecked and deleteItem carry a
 * pending request's context from the click to its reply, while a progress dialog is shown.
 */
package com.dralatro.parenjoy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.AdvanceRate;
import com.dralatro.parenjoy.bean.event.AdvanceDelRateEvent;
import com.dralatro.parenjoy.bean.event.AdvanceEvent;
import com.dralatro.parenjoy.bean.event.AdvanceMakeAdvanceRateEvent;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.utils.AppContext;
import com.dralatro.parenjoy.utils.STContext;
import com.dralatro.parenjoy.view.SwipeMenu;
import com.dralatro.parenjoy.view.SwipeMenuCreator;
import com.dralatro.parenjoy.view.SwipeMenuItem;
import com.dralatro.parenjoy.view.SwipeMenuListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动设置列表界面
 */
public class SportActivity extends TitleBaseFragmentActivity{
    /**
     * Backing list for the adapter; AdvanceEvent swaps in a new list object, and the adapter reads
     * this field on every call, so it always sees the current one.
     */
    private List<AdvanceRate> data = new ArrayList<>();
    public SportAdapter spoterAdapter;
    private SwipeMenuListView lv_sport_info;
    /**
     * Request code that onActivityResult matches to recognise a return from SportSetActivity.
     */
    public static int SPORTSETACTIVITY = 400;
    public String deviceId;
    private String isMotionOpen;
    /**
     * Position of the row last tapped for editing.
     */
    public int flag ;
    private TextView tv_no_records;
    public boolean checkChange = false;
    /**
     * The toggle's new state at the last click; the toggle reply handler reads it to know which
     * value to restore.
     */
    public boolean isChecked;
    //删除第i项记录
    private int deleteItem;
    //正在设置开关的那一行，设置失败时恢复
    private AdvanceRate switchItem;



    //设置回调
    public void onEventMainThread(AdvanceMakeAdvanceRateEvent event){
        closeRoundProcessDialog();
        if (event.code .equals("1")){
            AppContext.getInst().showToast("设置成功");
        }else{
            AppContext.getInst().showToast("设置失败");
            // The opposite of the sent value is restored: switching on sent "1", so a failure puts
            // isopen back to "0". Notifying redraws the toggle and the text colours.
            switchItem.isopen = isChecked ? "0" : "1";
            spoterAdapter.notifyDataSetChanged();
        }

    }
    //删除第i项数据回调
    public void onEventMainThread(AdvanceDelRateEvent event){
        closeRoundProcessDialog();
        if (event.code .equals("1")){
            AppContext.getInst().showToast("删除成功");
            // deleteItem is an int, so this is List.remove(int), which removes the row at that
            // position rather than a matching object.
            data.remove(deleteItem);
            spoterAdapter.notifyDataSetChanged();

        }else{
            AppContext.getInst().showToast("删除失败");
        }

    }
    //获取到运动率事件数据，刷新界面
    public void onEventMainThread(AdvanceEvent event){
        // The old list is emptied before the field is pointed at the event's list; from then on
        // the adapter reads the new list.
        data.clear();
        data = event.data;
        spoterAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport);
        EventBus.getDefault().register(this);
        initActionBar(getWindow().getDecorView(), getResources().getString(R.string.sport), R.drawable.default_btn_back_style, -1, R.drawable.add_left);
        // The extra is cast to a raw List and copied into the list created at declaration.
        data.addAll((List)getIntent().getSerializableExtra("data"));
        deviceId = getIntent().getStringExtra("deviceId");
        isMotionOpen = getIntent().getStringExtra("isMotionOpen");
        initView();
    }

    public void initView(){
        tv_no_records = (TextView) findViewById(R.id.tv_no_records);
        lv_sport_info = (SwipeMenuListView)findViewById(R.id.lv_sport_info);
        // data is created at declaration and only reassigned from events, so at this point it is
        // not null and the list view path always runs; its empty view shows tv_no_records.
        if (data == null){
            tv_no_records.setVisibility(View.VISIBLE);
            lv_sport_info.setVisibility(View.GONE);
        }else {
            lv_sport_info.setVisibility(View.VISIBLE);
            tv_no_records.setVisibility(View.GONE);
            spoterAdapter = new SportAdapter();
            lv_sport_info.setAdapter(spoterAdapter);
            lv_sport_info.setEmptyView(tv_no_records); // 没有记录时显示
            // Each row gets a single swipe item, which becomes index 0 in the click listener
            // below.
            SwipeMenuCreator creator = new SwipeMenuCreator() {

                @Override
                public void create(SwipeMenu menu) {
                    // create "delete" item
                    SwipeMenuItem deleteItem = new SwipeMenuItem(

                            getApplicationContext());
                    // set item background
                    deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                            0x3F, 0x25)));
                    // set item width
                    deleteItem.setWidth(dp2px(90));
                    // set a icon
                    deleteItem.setIcon(R.drawable.ic_delete);
                    menu.addMenuItem(deleteItem);
                }
            };
            lv_sport_info.setMenuCreator(creator);
            lv_sport_info.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // Only index 0, the delete item, exists, so other indexes do nothing.
                    switch (index) {
                        case 0:
                            // The row index is remembered until the reply; the progress dialog
                            // keeps a second swipe-delete from overwriting it before then.
                            BusinessManager.getInst().sendAdvanceDelRate(data.get(position).advancedId,
                                    STContext.getInst().getUser().getUserId());
                            deleteItem = position;
                            showRoundProcessDialog(SportActivity.this,false);
                            break;
                    }

                }
            });
        }

        lv_sport_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                flag = i;
                checkChange = false;
                // getItemAtPosition returns the adapter's getItem result, the AdvanceRate at
                // position i in data.
                AdvanceRate bean = (AdvanceRate)adapterView.getItemAtPosition(i);
                // The row's values go in as extras so the editor can pre-fill its form; a
                // non-empty advancedId is what puts SportSetActivity in edit mode.
                Intent intent = new Intent(SportActivity.this,SportSetActivity.class);
                intent.putExtra("deviceId",deviceId);
                intent.putExtra("advancedId",bean.advancedId);
                intent.putExtra("startTime",bean.startTime);
                intent.putExtra("stopTime",bean.stopTime);
                intent.putExtra("discribte",bean.discribte);
                intent.putExtra("rate",bean.rate);
                startActivityForResult(intent,SPORTSETACTIVITY);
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
        Intent intent = new Intent(SportActivity.this,SportSetActivity.class);
        intent.putExtra("deviceId",deviceId);
        // SportSetActivity reads the other extras only when advancedId is non-empty, so an empty
        // id opens a blank form for a new entry.
        intent.putExtra("advancedId","");
        checkChange = false;
        startActivityForResult(intent,SPORTSETACTIVITY);
    }
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // The adapter is notified right away, but the new rows only arrive later
        // through AdvanceEvent.
        if(resultCode==RESULT_OK&&requestCode==SPORTSETACTIVITY){
            // The extras returned by SportSetActivity are not read; the whole list is fetched
            // again for the device.
            BusinessManager.getInst().sendAdvance(deviceId);
            spoterAdapter.notifyDataSetChanged();
        }
    }
    /**
     * 运动适配器
     */
    private class SportAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count comes from the current field, so a list swapped in by AdvanceEvent is
            // picked up on the next notify.
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are positions, so they change when a row is deleted.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            final ViewHolder holder;
            // View holder pattern: child views are looked up once at inflation and cached in the
            // tag, and recycled rows reuse the holder.
            if(convertView== null){
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listview_sport,null);
                holder = new ViewHolder();
                holder.checkSprotSwithcButton = (ToggleButton)convertView.findViewById(R.id.checkSprotSwithcButton);
                holder.tv_start = (TextView)convertView.findViewById(R.id.tv_start);
                holder.tv_end = (TextView)convertView.findViewById(R.id.tv_end);
                holder.tv_start_time = (TextView)convertView.findViewById(R.id.tv_start_time);
                holder.tv_end_time = (TextView)convertView.findViewById(R.id.tv_end_time);
                holder.rl_sport_time = (RelativeLayout)convertView.findViewById(R.id.rl_sport_time);
                holder.tv_rate = (TextView)convertView.findViewById(R.id.tv_rate);
                holder.tv_sport_type = (TextView)convertView.findViewById(R.id.tv_sport_type);
                holder.tv_text_rate = (TextView)convertView.findViewById(R.id.tv_text_rate);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            // Only "1" counts as on; any other value shows the row as off.
            boolean open = (data.get(position).isopen.equals("1"));
            holder.checkSprotSwithcButton.setChecked(open);
            // On rows show the times in the feature colour and the labels in black; off rows use
            // locate_frequency_color for every text.
            if (open) {
                holder.tv_start_time.setTextColor(getResources().getColor(R.color.default_feature_color));
                holder.tv_end_time.setTextColor(getResources().getColor(R.color.default_feature_color));
                holder.tv_start.setTextColor(getResources().getColor(R.color.black));
                holder.tv_end.setTextColor(getResources().getColor(R.color.black));
                holder.tv_rate.setTextColor(getResources().getColor(R.color.black));
                holder.tv_text_rate.setTextColor(getResources().getColor(R.color.black));
            }else{
                holder.tv_start_time.setTextColor(getResources().getColor(R.color.locate_frequency_color));
                holder.tv_end_time.setTextColor(getResources().getColor(R.color.locate_frequency_color));
                holder.tv_start.setTextColor(getResources().getColor(R.color.locate_frequency_color));
                holder.tv_end.setTextColor(getResources().getColor(R.color.locate_frequency_color));
                holder.tv_rate.setTextColor(getResources().getColor(R.color.locate_frequency_color));
                holder.tv_text_rate.setTextColor(getResources().getColor(R.color.locate_frequency_color));
            }
            // Keeps the "HH:mm" part of the time. SportSetActivity sends "10:00:00" for 10:00,
            // which shows here as "10:00".
            holder.tv_start_time.setText(data.get(position).startTime.substring(0,5));
            holder.tv_end_time.setText(data.get(position).stopTime.substring(0,5));

            // rate holds milliseconds as text, for example 120000 ms = 2 × 60 × 1000 = 2 minutes.
            // Any value outside these five sets no text, so the view keeps whatever it showed
            // before.
            switch (Integer.parseInt(data.get(position).rate)){
                case 120000:
                    holder.tv_rate.setText("2分钟");
                    break;
                case 300000:
                    holder.tv_rate.setText("5分钟");
                    break;
                case 600000:
                    holder.tv_rate.setText("10分钟");
                    break;
                case 1800000:
                    holder.tv_rate.setText("30分钟");
                    break;
                case 3600000:
                    holder.tv_rate.setText("1小时");
                    break;
            }
            holder.tv_sport_type.setText(data.get(position).discribte);
            // The listener is set again on every getView, so a recycled view acts on the position
            // it currently shows.
            holder.checkSprotSwithcButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A ToggleButton has already flipped its state when onClick runs, so this is
                    // the new state the user chose.
                    isChecked = holder.checkSprotSwithcButton.isChecked();
                    String isOpen = null;
                    if (isChecked) {
                        isOpen = "1";
                        holder.tv_start_time.setTextColor(getResources().getColor(R.color.default_feature_color));
                        holder.tv_end_time.setTextColor(getResources().getColor(R.color.default_feature_color));
                        holder.tv_start.setTextColor(getResources().getColor(R.color.black));
                        holder.tv_end.setTextColor(getResources().getColor(R.color.black));
                        holder.tv_rate.setTextColor(getResources().getColor(R.color.black));
                        holder.tv_text_rate.setTextColor(getResources().getColor(R.color.black));
                    } else {
                        isOpen = "0";
                        holder.tv_start_time.setTextColor(getResources().getColor(R.color.locate_frequency_color));
                        holder.tv_end_time.setTextColor(getResources().getColor(R.color.locate_frequency_color));
                        holder.tv_start.setTextColor(getResources().getColor(R.color.locate_frequency_color));
                        holder.tv_end.setTextColor(getResources().getColor(R.color.locate_frequency_color));
                        holder.tv_rate.setTextColor(getResources().getColor(R.color.locate_frequency_color));
                        holder.tv_text_rate.setTextColor(getResources().getColor(R.color.locate_frequency_color));
                    }
                    // The request uses the row's own deviceId, not the activity's deviceId field.
                    BusinessManager.getInst()
                            .sendAdvanceMakeRate(isOpen, STContext.getInst().getUser().getUserId(),
                                    data.get(position).deviceId,data.get(position).advancedId);
                    // The row is updated before the reply arrives. The object itself is kept in
                    // switchItem, so a failure reverts this entry even if positions change
                    // meanwhile.
                    data.get(position).isopen = isOpen;
                    switchItem = data.get(position);
                    showRoundProcessDialog(SportActivity.this,false);           }
            });
            return convertView;
        }
    }
    /**
     * Holds one row view's child views, stored in the view's tag by getView.
     */
    public class ViewHolder{
        public ToggleButton checkSprotSwithcButton;
        public TextView tv_start,tv_end,tv_text_rate,tv_start_time,tv_end_time,tv_rate,tv_sport_type;
        public RelativeLayout rl_sport_time;
    }
    /**
     * 将dp转换为px
     */

    private int dp2px(int dp) {
        // Scales by screen density, so 90dp at density 2.0 gives 180 px; the cast drops any
        // fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }
    @Override
    protected void onDestroy() {
        // Unregistered before super so no event reaches this activity while it is being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
