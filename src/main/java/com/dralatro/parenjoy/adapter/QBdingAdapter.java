/*
 * Lists bound contacts with an icon, a name and a phone, keeping a private copy of the given list
 * that refresh replaces. Every row except the first gets a call button. Tapping it opens a dialog
 * titled with the phone number: the positive button starts a call intent for that number, and the
 * negative button only closes the dialog. Views are recycled through a ViewHolder that fetView
 * stores as the view's tag.
 */
package com.dralatro.parenjoy.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.QBding;
import com.dralatro.parenjoy.utils.AppContext;

import java.util.ArrayList;
import java.util.List;

public class QBdingAdapter extends BaseAdapter {

    Context context;
    private LayoutInflater mInflater;
    /**
     * Filled by the constructor and replaced by refresh, never shared with the caller.
     */
    private List<QBding> list = new ArrayList<>();

    public QBdingAdapter(Context context, List<QBding> list) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.list.clear();
        this.list.addAll(list);
    }

    public void refresh(List<QBding> list) {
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
    public View getView(int position, View convertView, ViewGroup group) {
        ViewHolder viewHolder;
        final QBding bding = list.get(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            // There is only one layout, so any recycled convertView already carries a holder from
            // fetView.
            convertView = fetView(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ImageLoader.getInstance().displayImage(bding.icon, viewHolder.iv_icon, AppContext.getInst().optionsRound);
        viewHolder.tv_userName.setText(bding.userName);
        viewHolder.tv_userPhone.setText(bding.userPhone);

        // The first row's button is hidden. The else branch makes it visible again, which is
        // needed because a view recycled from row 0 arrives with the button GONE.
        if (position == 0)
        {
            viewHolder.bt_phone.setVisibility(View.GONE);
        } else {
            viewHolder.bt_phone.setVisibility(View.VISIBLE);
            // bding is final and captured here, so the dialog uses the number of the row as it was
            // bound. Rebinding a recycled view replaces this listener.
            viewHolder.bt_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(context)
                            .setTitle(bding.userPhone)
                            .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent phoneInt = new Intent();
                                    // ACTION_CALL places the call directly instead of opening the
                                    // dialer. On Android this needs the CALL_PHONE permission, and
                                    // startActivity throws a SecurityException without it.
                                    phoneInt.setAction(Intent.ACTION_CALL);
                                    phoneInt.setData(Uri.parse("tel:" + bding.userPhone));
                                    context.startActivity(phoneInt);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                }
            });
        }
        return convertView;
    }

    class ViewHolder {
        ImageView iv_icon;
        TextView tv_userName, tv_userPhone;
        Button bt_phone;
    }

    public View fetView(ViewHolder viewHolder) {
        View view;
        view = mInflater.inflate(R.layout.listview_qbding, null);
        viewHolder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        viewHolder.tv_userName = (TextView) view.findViewById(R.id.tv_userName);
        viewHolder.tv_userPhone = (TextView) view.findViewById(R.id.tv_userPhone);
        viewHolder.bt_phone = (Button) view.findViewById(R.id.bt_phone);
        view.setTag(viewHolder);
        return view;
    }
}
