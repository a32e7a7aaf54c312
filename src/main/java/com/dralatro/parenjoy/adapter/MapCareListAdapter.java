/*
 * Displays UserDeviceBean rows with a round icon loaded from deviceIcon by Universal Image Loader
 * and the remark as the name. Rows whose isflag is false are faded. Because the adapter holds the
 * caller's list object, changing isflag on an item and calling notifyDataSetChanged is enough to
 * redraw; refresh is needed only for a different list.
 */
package com.dralatro.parenjoy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.UserDeviceBean;
import com.dralatro.parenjoy.utils.AppContext;

import java.util.List;

/**
 * 首页地图右侧的牵挂列表：头像和备注名，isflag 为 false（地图上隐藏）的行显示为半透明。
 * 持有调用者的列表对象本身（首页按位置改 isflag 后 notifyDataSetChanged）。
 */
public class MapCareListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<UserDeviceBean> list;

	public MapCareListAdapter(Context context, List<UserDeviceBean> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	public void refresh(List<UserDeviceBean> list) {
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
		UserDeviceBean bean = list.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_map_care, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The loader gets the recycled ImageView on each bind, so a reused row is given the new
		// bean's icon.
		ImageLoader.getInstance().displayImage(bean.deviceIcon, viewHolder.iv_icon, AppContext.getInst().optionsRound);
		// Name and alpha are set on every bind, so a recycled row never keeps the previous item's
		// text or fade.
		viewHolder.tv_name.setText(bean.remark);
		// 显示 / 隐藏状态
		convertView.setAlpha(bean.isflag ? 1f : 0.4f);
		return convertView;
	}

	class ViewHolder {
		ImageView iv_icon;
		TextView tv_name;
	}
}
