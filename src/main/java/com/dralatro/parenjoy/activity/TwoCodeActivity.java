/*
 * Renders the "message" extra as a QR code through STBusiness.Create2DCode and shows it together
 * with the same text.
 */
package com.dralatro.parenjoy.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.utils.STBusiness;

/**
 * 我的二维码：把 message（手机号）生成二维码放大显示。type 只有 "1"（用户二维码）。
 */
public class TwoCodeActivity extends TitleBaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_two_code);
		initActionBar(getWindow().getDecorView(), getString(R.string.auth_my_two_code),
				R.drawable.default_btn_back_style, -1, -1);
		// One string feeds both the QR bitmap and the text label, so the code scans to exactly
		// what is printed below it.
		String phone = getIntent().getStringExtra("message");
		ImageView iv_two_code = (ImageView) findViewById(R.id.iv_two_code);
		iv_two_code.setImageBitmap(STBusiness.getInst().Create2DCode(phone, BarcodeFormat.QR_CODE));
		((TextView) findViewById(R.id.tv_phone)).setText(phone);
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
