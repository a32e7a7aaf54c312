/*
 * Turns a list of either UserDeviceBean or CareBean items into rows with an icon and a name,
 * choosing the branch for each item by its runtime type. refresh swaps the list reference and
 * redraws the list. getCount and getView read the current list, so it must never be null. Rows are
 * recycled through ViewHolder tags.
 */
package com.dralatro.parenjoy.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.CareBean;
import com.dralatro.parenjoy.bean.UserDeviceBean;

import java.util.List;

/**
 * 牵挂列表：设置页显示已绑定的UserDeviceBean，牵挂列表页显示CareBean。
 */
public class CareListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Uses a wildcard type because two bean types share this adapter. Any item that is not a
     * UserDeviceBean is cast to CareBean.
     */
    private List<?> list;

    public CareListAdapter(Context context, List<?> list) {
        mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void refresh(List<?> list) {
        this.list = list;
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
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_care_item, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_care_icon = (ImageView) convertView.findViewById(R.id.iv_care_icon);
            viewHolder.tv_care_name = (TextView) convertView.findViewById(R.id.tv_care_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Object item = list.get(position);
        if (item instanceof UserDeviceBean) {
            // type "1" 设备，"2" 手机用户；有备注显示备注
            UserDeviceBean bean = (UserDeviceBean) item;
            // The remark wins when it is non-empty. An empty remark with userName "A" shows "A".
            viewHolder.tv_care_name.setText(TextUtils.isEmpty(bean.remark) ? bean.userName : bean.remark);
            viewHolder.iv_care_icon.setImageResource(TextUtils.equals("1", bean.type) ? R.mipmap.small_logo : R.mipmap.small_phone);
        } else {
            CareBean bean = (CareBean) item;
            // isType marks the placeholder "add" entry, drawn with the add text and icon instead
            // of a name.
            if (bean.isType()) {
                viewHolder.tv_care_name.setText(R.string.care_add);
                viewHolder.iv_care_icon.setImageResource(R.drawable.add_left);
            } else {
                viewHolder.tv_care_name.setText(bean.getCareName());
                // The mapping is the opposite of the UserDeviceBean branch: careType "1" shows the
                // phone icon, and anything else shows the device logo.
                viewHolder.iv_care_icon.setImageResource(TextUtils.equals("1", bean.getCareType()) ? R.mipmap.small_phone : R.mipmap.small_logo);
            }
        }
        return convertView;
    }

    /**
     * Cached child views, stored as the row's tag so a recycled row skips findViewById.
     */
    private static class ViewHolder {
        ImageView iv_care_icon;
        TextView tv_care_name;
    }
}
