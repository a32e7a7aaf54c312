/*
 * Offers two repeat options with codes "0" and "1", and marks the one that matches the "current"
 * extra. The tapped option's code is returned under "Choice" with RESULT_OK. addChoice fills list
 * in row order, so onItemClick can use a row position as an index into list directly.
 */
package com.dralatro.parenjoy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.adapter.RepeatTimesAdapter;
import com.dralatro.parenjoy.bean.RepeatTimesBean;

import java.util.ArrayList;

/**
 * 提醒的重复选项：单次("0")、每天("1")。选中后以"Choice"返回。
 */
public class RepeatTimesActivity extends TitleBaseFragmentActivity implements AdapterView.OnItemClickListener {
	private ArrayList<RepeatTimesBean> list = new ArrayList<RepeatTimesBean>();
	private RepeatTimesAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repeat_times);
		initActionBar(getWindow().getDecorView(), "重复", R.drawable.default_btn_back_style, -1, -1);
		// If current is null or matches neither code, no row starts marked.
		String current = getIntent().getStringExtra("current");
		addChoice("0", getString(R.string.single), current);
		addChoice("1", getString(R.string.every_day), current);
		ListView lv_repeat_times = (ListView) findViewById(R.id.lv_repeat_times);
		adapter = new RepeatTimesAdapter(this, list);
		lv_repeat_times.setAdapter(adapter);
		lv_repeat_times.setOnItemClickListener(this);
	}

	private void addChoice(String isRepeat, String text, String current) {
		RepeatTimesBean bean = new RepeatTimesBean();
		bean.setIsRepeat(isRepeat);
		bean.setRepeatChoice(text);
		// TextUtils.equals accepts null, so a missing extra just leaves this row unmarked.
		bean.setChosen(TextUtils.equals(isRepeat, current));
		list.add(bean);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		for (int i = 0; i < list.size(); i++) {
			// After the loop exactly one row, the tapped one, is marked.
			list.get(i).setChosen(i == position);
		}
		adapter.notifyDataSetChanged();
		Intent intent = new Intent();
		// Returns the code ("0" or "1"), not the displayed text.
		intent.putExtra("Choice", list.get(position).getIsRepeat());
		setResult(RESULT_OK, intent);
		finish();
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
}
