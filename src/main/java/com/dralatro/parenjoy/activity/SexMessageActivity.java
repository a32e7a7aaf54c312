package com.dralatro.parenjoy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.dralatro.parenjoy.R;

/**
 * Lets the user pick one of two values and returns it to the caller under the "rs" extra; the
 * caller's own intent is reused as the result.
 */
public class SexMessageActivity extends TitleBaseFragmentActivity implements View.OnClickListener {
	private RadioButton mRadio1, mRadio2;
	private Intent data;
	private String str, select;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_sex);
		initActionBar(getWindow().getDecorView(), getString(R.string.sextitle), R.drawable.default_btn_back_style, -1, -1,R.string.oking);
		mRadio1 = (RadioButton) findViewById(R.id.boy);
		mRadio2 = (RadioButton) findViewById(R.id.girl);
		data = this.getIntent();
		str = data.getStringExtra("message");
		// The "message" extra must be present, or equals throws; any value other than the boy
		// string preselects girl.
		if (str.equals(getString(R.string.boy))) {
			mRadio1.setChecked(true);
		} else {
			mRadio2.setChecked(true);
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

	@Override
	public void onRight3ButtonClick() {
		// If neither button is checked, select keeps its previous value (null on first use) and
		// that is returned.
		Bundle bundle = new Bundle();
		if (mRadio1.isChecked()) {
			select = getString(R.string.boy);
		}
		if (mRadio2.isChecked()) {
			select = getString(R.string.girl);
		}
		bundle.putString("rs", select);
		// Putting the result into the incoming intent means the caller gets back its original
		// extras plus "rs".
		data.putExtras(bundle);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View arg0) {
	}
}
