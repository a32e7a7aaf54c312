/*
 * Holds the context and the ordered items of one row's menu. getMenuItems hands back the list
 * itself, and SwipeRow builds one button per item in that order.
 */
package com.dralatro.parenjoy.view;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单：若干菜单项，从左到右排列
 */
public class SwipeMenu {

	private Context context;
	private List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
