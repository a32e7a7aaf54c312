/*
 * Shows the service phone number after the R.string.service_tel label. The number comes from
 * STContext's telBean when it holds a non-empty tel; otherwise the field's default is kept.
 */
package com.dralatro.parenjoy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.utils.STContext;

/**
 * 技术支持：标题栏和客服电话（服务器下发的号码，没有时用10086）。
 */
public class TechnicalSupportActivity extends TitleBaseFragmentActivity {

	/**
	 * Default shown when the server has supplied no number.
	 */
	private String tel = "10086";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_technical_support);
		initActionBar(getWindow().getDecorView(), getString(R.string.technical_support), R.drawable.default_btn_back_style, -1, -1);
		// Both tests are needed: a missing telBean and an empty tel each keep the default.
		if (STContext.getInst().telBean != null && !TextUtils.isEmpty(STContext.getInst().telBean.tel))
			tel = STContext.getInst().telBean.tel;
		((TextView) findViewById(R.id.tv_service_tel)).setText(getString(R.string.service_tel) + tel);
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
