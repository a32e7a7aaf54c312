/*
 * Picks a reminder tag, either from the R.array.remind_tags list or as free text saved with the
 * right text button. Both paths go through back, which returns the choice under "Choice" with
 * RESULT_OK and finishes. Leaving with the left button returns no result data.
 */
package com.dralatro.parenjoy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.utils.AppContext;

/**
 * 提醒标签：选一个常用标签，或输入后点保存。以"Choice"返回。
 */
public class RemindTagActivity extends TitleBaseFragmentActivity {
	private EditText et_remind_tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_tag);
		initActionBar(getWindow().getDecorView(), "标签", R.drawable.default_btn_back_style, -1, -1, R.string.save);
		et_remind_tag = (EditText) findViewById(R.id.et_remind_tag);
		// Declared final so the click listener can index it by the tapped row position.
		final String[] tags = getResources().getStringArray(R.array.remind_tags);
		ListView lv_tag_choice = (ListView) findViewById(R.id.lv_tag_choice);
		lv_tag_choice.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, tags));
		lv_tag_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				back(tags[position]);
			}
		});
	}

	/**
	 * Puts the tag under the "Choice" key and closes the screen.
	 */
	private void back(String choice) {
		Intent intent = new Intent();
		intent.putExtra("Choice", choice);
		setResult(RESULT_OK, intent);
		finish();
	}

	// 保存输入的标签
	@Override
	public void onRight3ButtonClick() {
		// Trimmed before the empty check, so a tag of only spaces is rejected and " work " is
		// returned as "work".
		String tag = et_remind_tag.getText().toString().trim();
		if (TextUtils.isEmpty(tag)) {
			AppContext.getInst().showToast("请输入标签");
		} else {
			back(tag);
		}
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
