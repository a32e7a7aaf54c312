/*
 * Shows reminders with a time, a title, a daily-or-once tag and an on/off toggle, and plays each
 * reminder's audio on tap. The bind step draws the enabled or disabled look from isUse. The
 * toggle's click handler writes the new value into the bean, redraws that look on the held views,
 * sends the change through BusinessManager and then calls
 * RemindSettingActivity.showRoundProcessDialog. Rows are recycled through a ViewHolder in the view
 * tag, and both listeners are set again on each bind so they act on the current row's bean.
 */
package com.dralatro.parenjoy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.activity.RemindSettingActivity;
import com.dralatro.parenjoy.bean.RemindBean;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.utils.AudioPlayAmr;

import java.util.ArrayList;
import java.util.List;

public class RemindAdapter extends BaseAdapter {

    Context context;
    private LayoutInflater mInflater;
    /**
     * Private copy filled by the constructor and replaced by refresh.
     */
    private ArrayList<RemindBean> list = new ArrayList<>();

    public RemindAdapter(Context context, ArrayList<RemindBean> list) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.list.clear();
        this.list.addAll(list);
    }

    public void refresh(List<RemindBean> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final RemindBean bean = list.get(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = fetView(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.lv_remind_time.setText(bean.remindTime);
        viewHolder.lv_remind_note.setText(bean.remindTitle);
        // isRepeat "1" shows the daily tag. Any other value, null included, shows the
        // single-occurrence tag, because TextUtils.equals accepts null.
        if (TextUtils.equals(bean.isRepeat, "1")) {
            viewHolder.lv_remind_tag.setText("每天");
        } else {
            viewHolder.lv_remind_tag.setText("单次");
        }

        // "1" means enabled, the same test the toggle handler uses. Both branches set every styled
        // view because a recycled row may carry the other look.
        if (TextUtils.equals(bean.isUse, "1")) {
            viewHolder.ll_remindtime.setBackgroundColor(Color.WHITE);
            viewHolder.slidebutton.setChecked(true);
            viewHolder.tv_voice.setImageResource(R.mipmap.remind_volume_two);
            viewHolder.lv_remind_note.setTextColor(Color.BLACK);
        } else {
            // The disabled look is a translucent grey: alpha 120 out of 255 over RGB 192, 192,
            // 192.
            viewHolder.ll_remindtime.setBackgroundColor(Color.argb(120, 192, 192, 192));
            viewHolder.slidebutton.setChecked(false);
            viewHolder.tv_voice.setImageResource(R.mipmap.remind_volume_two_gray);
            viewHolder.lv_remind_note.setTextColor(Color.GRAY);
        }

        viewHolder.tv_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioPlayAmr.getInst().start(bean.remindUrl, null);
            }
        });

        // Final copy of the holder so the anonymous listener can reach this row's views.
        final ViewHolder holder = viewHolder;
        viewHolder.slidebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ToggleButton flips its checked state before onClick runs, so isChecked here is
                // the state the user just chose.
                if (holder.slidebutton.isChecked()) {
                    // The bean is changed in place, so a later rebind without refresh draws the
                    // new state. The styling that follows repeats what getView draws for that
                    // state.
                    bean.isUse = "1";
                    holder.ll_remindtime.setBackgroundColor(Color.WHITE);
                    BusinessManager.getInst().sendRemindUpdateIsUse(bean.remindId, "1");
                    holder.tv_voice.setImageResource(R.mipmap.remind_volume_two);
                    holder.lv_remind_note.setTextColor(Color.BLACK);
                } else {
                    bean.isUse = "0";
                    holder.ll_remindtime.setBackgroundColor(Color.argb(120, 192, 192, 192));
                    BusinessManager.getInst().sendRemindUpdateIsUse(bean.remindId, "0");
                    holder.tv_voice.setImageResource(R.mipmap.remind_volume_two_gray);
                    holder.lv_remind_note.setTextColor(Color.GRAY);
                }
                // Called after the send, with false, for both the enabled and the disabled change.
                RemindSettingActivity.showRoundProcessDialog(context, false);
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView lv_remind_time, lv_remind_note, lv_remind_tag;
        ImageView tv_voice;
        ToggleButton slidebutton;
        LinearLayout ll_remindtime;
    }

    public View fetView(ViewHolder viewHolder) {
        View view;
        view = mInflater.inflate(R.layout.listview_remind_setting, null);
        viewHolder.lv_remind_time = (TextView) view.findViewById(R.id.lv_remind_time);
        viewHolder.ll_remindtime = (LinearLayout) view.findViewById(R.id.ll_remindtime);
        viewHolder.lv_remind_note = (TextView) view.findViewById(R.id.lv_remind_note);
        viewHolder.lv_remind_tag = (TextView) view.findViewById(R.id.lv_remind_tag);
        viewHolder.slidebutton = (ToggleButton) view.findViewById(R.id.CheckSwithcButton);
        viewHolder.tv_voice = (ImageView) view.findViewById(R.id.tv_voice);
        view.setTag(viewHolder);
        return view;
    }
}
