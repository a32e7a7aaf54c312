/*
 * Lists repeat choices, showing each choice's text and a check image for the chosen entries. The
 * adapter holds the same bean objects it was given, so changing a bean's chosen flag and redrawing
 * the list moves the check mark. Rows are recycled through a ViewHolder kept in the view tag.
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
import com.dralatro.parenjoy.bean.RepeatTimesBean;

import java.util.ArrayList;

public class RepeatTimesAdapter extends BaseAdapter {

    Context context;
    private LayoutInflater mInflater;
    /**
     * Only the constructor fills this, so adding or removing entries in the caller's list
     * afterwards has no effect here.
     */
    private ArrayList<RepeatTimesBean> list = new ArrayList<>();

    public RepeatTimesAdapter(Context context, ArrayList<RepeatTimesBean> list) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.list.clear();
        this.list.addAll(list);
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
        final RepeatTimesBean bean = list.get(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            // There is a single layout, so a recycled convertView always has a holder from
            // fetView.
            convertView = fetView(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tv_repeat_choice.setText(bean.getRepeatChoice());
        //判断被选中才可见
        if (bean.isChosen()) {
            // Both branches set visibility because a recycled row may still show the check from an
            // earlier entry.
            viewHolder.iv_chosen.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_chosen.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        TextView tv_repeat_choice;
        ImageView iv_chosen;
    }

    public View fetView(ViewHolder viewHolder) {
        View view;
        view = mInflater.inflate(R.layout.listview_repeat_times, null);
        viewHolder.tv_repeat_choice = (TextView) view.findViewById(R.id.tv_repeatchoice);
        viewHolder.iv_chosen = (ImageView) view.findViewById(R.id.iv_chosen);
        view.setTag(viewHolder);
        return view;
    }
}
