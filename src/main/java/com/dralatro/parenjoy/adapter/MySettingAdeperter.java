/*
 * Shows a list of Information entries, each row giving a nickname and a time text beside fixed
 * baby, heart and next images.
 */
package com.dralatro.parenjoy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.Information;

import java.util.List;

public class MySettingAdeperter extends BaseAdapter {
    /**
     * Holds the caller's list itself rather than a copy, so getCount and getView see any change
     * made to it.
     */
    private List<Information> list;
    private LayoutInflater mInflater;

    /**
     * Every getView call reassigns these fields, so they refer only to the views of the most
     * recently built row.
     */
    private ImageView head, next, heart;
    private TextView text, time;

    public MySettingAdeperter(Context context, List<Information> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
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
        // A new row is inflated on each call and convertView is never reused, so nothing from an
        // earlier row carries over.
        View view = mInflater.inflate(R.layout.activity_setting_message, null);
        head = (ImageView) view.findViewById(R.id.head_image);
        text = (TextView) view.findViewById(R.id.nearname);
        time = (TextView) view.findViewById(R.id.fuwu_time);
        heart = (ImageView) view.findViewById(R.id.heart);
        next = (ImageView) view.findViewById(R.id.next_btn);

        Information infor = list.get(position);

        text.setText(infor.getNearname());
        time.setText(infor.getFuwutime());
        head.setImageResource(R.drawable.baby);
        heart.setImageResource(R.drawable.heart);
        next.setImageResource(R.drawable.next);
        return view;
    }
}
