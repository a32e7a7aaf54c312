/*
 * Shows the settings title and the version name from AppContext, appended to the
 * R.string.current_version label.
 */
package com.dralatro.parenjoy.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.utils.AppContext;

/**
 * 系统设置：标题栏和当前版本号。
 */
public class SystemSettingActivity extends TitleBaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_setting);
		initActionBar(getWindow().getDecorView(), getString(R.string.system_setting), R.drawable.default_btn_back_style, -1, -1);
		TextView tv_version = (TextView) findViewById(R.id.tv_version);
		// If getVersionName throws any exception, the label is shown without a version instead of
		// the screen failing to open.
		try {
			tv_version.setText(getString(R.string.current_version) + AppContext.getInst().getVersionName());
		} catch (Exception e) {
			tv_version.setText(R.string.current_version);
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
