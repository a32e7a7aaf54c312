/*
 * Shows MenuBean cells with an icon and a name in a grid. The unread voice count appears only on
 * the cell whose menuType equals the flag of MainMenuFlag.YYLT. count starts at 0 and changes only
 * through refresh, which also takes the list, so a count update must pass the list again.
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
import com.dralatro.parenjoy.bean.MenuBean;
import com.dralatro.parenjoy.enume.MainMenuFlag;

import java.util.List;

/**
 * 首页详情面板的菜单格：图标和名称，语音信息格上显示未读语音条数。
 * 持有调用者的列表对象本身（首页清空后重新填充它，再调用 refresh）。
 */
public class MenuAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<MenuBean> list;
	/**
	 * Unread count; 0 or less hides the badge on every cell.
	 */
	private int count;

	public MenuAdapter(Context context, List<MenuBean> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	public void refresh(List<MenuBean> list, int count) {
		this.list = list;
		this.count = count;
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
		MenuBean bean = list.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gridview_menu, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_menu = (ImageView) convertView.findViewById(R.id.iv_menu);
			viewHolder.tv_menu = (TextView) convertView.findViewById(R.id.tv_menu);
			viewHolder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.iv_menu.setImageResource(bean.menuIcon);
		viewHolder.tv_menu.setText(bean.menuName);
		// 未读语音条数只标在语音信息上
		if (count > 0 && bean.menuType == MainMenuFlag.YYLT.getFlag()) {
			// Concatenating with "" turns the int into text, so 3 shows as "3". Passed as a bare
			// int, it would be read as a resource id.
			viewHolder.tv_count.setText(count + "");
			viewHolder.tv_count.setVisibility(View.VISIBLE);
		} else {
			// Hidden explicitly so a recycled cell that once showed the badge loses it.
			viewHolder.tv_count.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv_menu;
		TextView tv_menu;
		TextView tv_count;
	}
}
