/*
 * Shows the app name and a version line made of the auth_version string plus AppContext's version
 * name, and finishes on the back button.
 */
package com.dralatro.parenjoy.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.utils.AppContext;

/**
 * 关于：应用名称和版本
 */
public class AboutActivity extends TitleBaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initActionBar(getWindow().getDecorView(), getString(R.string.auth_about),
				R.drawable.default_btn_back_style, -1, -1);
		((TextView) findViewById(R.id.tv_app_name)).setText(getString(R.string.app_name));
		// If the lookup throws NameNotFoundException this empty default stays, so the label shows
		// only the prefix text.
		String version = "";
		try {
			version = AppContext.getInst().getVersionName();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.auth_version) + version);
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
